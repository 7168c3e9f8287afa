/*
 * Tests MainActivity's start and its login path against the stub server. Start must load the
 * bundled login page and, with no resale code, open StaticActivity. Login is driven through the
 * WebView's JavaScript interface, and each test waits until an UpdateInfo call is sent back to the
 * page. One test removes the network to get the connection message, and the other expects the
 * no-reply message.
 */
package com.example.primeiroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renbelio.activity.StaticActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheLoginPageAndAsksForTheResaleCode() {
        // revenda is static and a previous test may have stored a known code, which would stop
        // StaticActivity from opening.
        StaticActivity.revenda = "undefined";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("file:///android_asset/login.html", shadowOf(CheckerActivity.webView).getLastLoadedUrl());
        assertEquals(StaticActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutNetworkTellsThePageAndToasts() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline to whatever reads the
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        login(activity);

        // The same text must reach the page as an UpdateInfo call and the user as a toast.
        assertEquals("UpdateInfo(\"Verifique sua conexão com a internet!\");", shadowOf(CheckerActivity.webView).getLastEvaluatedJavascript());
        assertEquals("Verifique sua conexão com a internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginEndsBehindTheLicenceCheck() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        login(activity);

        assertEquals("UpdateInfo(\"Nenhuma resposta veio do servidor! Ele pode estar ausente ou inoperante!\");",
                shadowOf(CheckerActivity.webView).getLastEvaluatedJavascript());
    }

    // As the page's form does it: through the JavaScript interface
    private static void login(MainActivity activity) throws InterruptedException {
        // Nothing must have been evaluated yet, or the wait below could end on an earlier script.
        assertNull(shadowOf(CheckerActivity.webView).getLastEvaluatedJavascript());
        ((MainActivity) shadowOf(CheckerActivity.webView).getJavascriptInterface("Android")).login("user", "password");
        // Auth runs in the background; this waits until its result has been sent to the page.
        idleUntil(() -> shadowOf(CheckerActivity.webView).getLastEvaluatedJavascript() != null);
    }
}
