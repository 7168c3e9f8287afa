/*
 * Tests the resale code prompt that StaticActivity shows while StaticActivity.revenda is
 * "undefined", against the stub server's lookup. It covers an empty code, an unknown code, the
 * known code "DEMO" leading to Checker's update dialog, and the download Atualizar starts. enter
 * types into the prompt's EditText and presses its positive button; click runs a button and drains
 * the main looper so its handlers finish before the asserts.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renbelio.activity.StaticActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ResaleTest extends AppTest {

    private StaticActivity activity;

    @Before
    public void openCodeDialog() {
        // Reset before setup because revenda is static; with a known code the prompt would not
        // open.
        StaticActivity.revenda = "undefined";
        activity = Robolectric.setupActivity(StaticActivity.class);
    }

    @Test
    public void emptyCodeAsksAgain() {
        // An empty code is handled without a fetch: a toast and a new prompt follow at once, with
        // no waiting.
        AlertDialog first = enter("");

        assertEquals("Insira um Codigo Referencial Valido", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
    }

    @Test
    public void unknownCodeWarnsThenAsksAgain() throws Exception {
        enter("NOPE");
        // The unknown code goes through a background fetch, so the test waits for the AVISO
        // dialog.
        idleUntil(() -> "AVISO".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Codigo Referencial Invalido!", shadowOf(warning).getMessage());
        // A rejected code must leave revenda as it was.
        assertEquals("undefined", StaticActivity.revenda);

        // Confirming the warning must bring the prompt back.
        click(warning, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
    }

    @Test
    public void knownCodeSetsTheResaleAndRestartsWithoutAsking() throws Exception {
        AlertDialog update = updateDialog();
        assertEquals("Revenda: Revenda Demo", shadowOf(update).getMessage());

        // Continuar restarts into MainActivity; starting MainActivity with that intent must open
        // nothing more, since revenda is now known.
        click(update, AlertDialog.BUTTON_NEGATIVE);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void atualizarDownloadsAndInstallsThroughTheFileProvider() throws Exception {
        click(updateDialog(), AlertDialog.BUTTON_POSITIVE);

        // The download runs in the background; it ends with a "Download Completo!" dialog, and its
        // progress dialog must have been shown and then closed.
        idleUntil(() -> "Download Completo!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog
                && "Baixando Atualização!".equals(shadowOf((ProgressDialog) dialog).getMessage()) && !dialog.isShowing()));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // The install intent opens the file through the app's FileProvider authority, from the
        // cache, as an APK.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.example.primeiroapp.provider/cache/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadToasts() throws Exception {
        // Nothing is expected to listen on port 1 of this machine, so the download fails at once.
        new CheckerActivity.FileDownloadTask(activity).execute("http://127.0.0.1:1/update.apk");

        idleUntil(() -> "Erro ao baixar atualização!".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the progress dialog is still the latest dialog but is already closed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private AlertDialog updateDialog() throws InterruptedException {
        enter("DEMO");
        // The wait needs all three conditions: revenda is set just before Checker shows its
        // dialog, and the title must be the update dialog's and not the prompt's.
        idleUntil(() -> "Revenda Demo".equals(StaticActivity.revenda) && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Atualização disponível".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Types the code into the open dialog and presses "Prosseguir"
    private static AlertDialog enter(String code) {
        // The prompt is the newest dialog, and its EditText is the view set on it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
