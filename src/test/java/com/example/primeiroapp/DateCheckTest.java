/*
 * Tests the date check in two ways. Two full starts run against the stub server's clock, one with
 * the default time zone matching it and one far from it. A third test calls CheckTimeWithout
 * directly on device and server fields set by hand. Each test may change the JVM-wide default
 * zone, so it is restored after every test.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.TimeZone;

public class DateCheckTest extends AppTest {

    /**
     * Captured when the test instance is built, before the test body changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void rightClockShowsTheServerStatus() throws Exception {
        // the stub's clock runs on São Paulo time
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        // setupActivity runs the whole start, which fetches the server time and status in the
        // background.
        Robolectric.setupActivity(MainActivity.class);

        // With both clocks agreeing, the first dialog to appear is the server status, not a date
        // warning.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Online", shadowOf(dialog).getTitle());
        assertEquals("Servidor funcionando normalmente!", shadowOf(dialog).getMessage());
    }

    @Test
    public void wrongClockWarnsAndAjustarOpensTheSettings() throws Exception {
        // Tokyo is twelve hours ahead of São Paulo, far outside the allowed gap, so the warning is
        // expected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso de Data Incorreta!", shadowOf(dialog).getTitle());

        // AJUSTAR ends the process: keep this JVM alive
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Runtime exit checks an "exitVM.<status>" permission, so throwing here turns the
                // exit into a SecurityException. Every other permission is allowed, because super
                // is not called.
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            // The click runs the button handler, and idling runs what it posts; reaching fail
            // means nothing tried to exit.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("AJUSTAR did not end the app");
        } catch (SecurityException expected) {
        } finally {
            // Done in finally so later tests run with no security manager, whichever path was
            // taken.
            System.setSecurityManager(null);
        }
        // The toast and the settings activity are issued before the exit attempt, so they can
        // still be checked here.
        assertEquals("Ajuste sua data e reabra o aplicativo! Obrigado!", ShadowToast.getTextOfLatestToast());
        assertEquals("com.android.tv.settings", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void clockRuleAllowsTenMinutesAcrossTheHour() {
        // get() gives the instance without running onCreate, so no fetch or dialog from a start
        // interferes; only the fields set below matter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // Device 10:20 and server 10:30 are 10 minutes apart, and that is allowed, so no dialog is
        // expected.
        setClocks(new int[]{2026, 12, 19, 10, 20}, new int[]{2026, 12, 19, 10, 30});
        CheckerActivity.CheckTimeWithout(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // 11 minutes apart (10:31 and 10:20), which is one past the limit, so a warning is
        // expected.
        setClocks(new int[]{2026, 12, 19, 10, 31}, new int[]{2026, 12, 19, 10, 20});
        CheckerActivity.CheckTimeWithout(activity);
        AlertDialog minutes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso de Data Incorreta!", shadowOf(minutes).getTitle());

        // 10:59 against 11:00 is 1 minute across the hour; assertSame shows no new dialog came up.
        setClocks(new int[]{2026, 12, 19, 10, 59}, new int[]{2026, 12, 19, 11, 0});
        CheckerActivity.CheckTimeWithout(activity);
        assertSame(minutes, ShadowAlertDialog.getLatestAlertDialog());

        // Same time but a different year gives the second warning, making two dialogs shown in
        // this test.
        setClocks(new int[]{2026, 12, 19, 10, 20}, new int[]{2025, 12, 19, 10, 20});
        CheckerActivity.CheckTimeWithout(activity);
        assertEquals("Aviso de Data Incorreta!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    /**
     * Sets year through minute only; the seconds fields keep whatever values they already had.
     */
    private static void setClocks(int[] device, int[] web) {
        CheckerActivity.ano_dispositivo = device[0];
        CheckerActivity.mes_dispostivo = device[1];
        CheckerActivity.dia_dispositivo = device[2];
        CheckerActivity.hora_dispositivo = device[3];
        CheckerActivity.minuto_dispositivo = device[4];
        CheckerActivity.ano_web = web[0];
        CheckerActivity.mes_web = web[1];
        CheckerActivity.dia_web = web[2];
        CheckerActivity.hora_web = web[3];
        CheckerActivity.minutos_web = web[4];
    }
}
