/*
 * Runs the app's start and prints what the screen shows. It sets up MainActivity against the stub
 * server, prints the text of the login page the WebView loaded, and runs whatever activity
 * MainActivity asked for. It then waits for dialogs and prints each one's title and message.
 */
package com.example.primeiroapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

// The start (not a test): opens MainActivity against the stub server and prints what the screen shows
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        String url = shadowOf(CheckerActivity.webView).getLastLoadedUrl();
        String page = new String(Files.readAllBytes(Path.of("src/main/assets", url.substring(url.lastIndexOf('/') + 1))), StandardCharsets.UTF_8);
        System.out.println("MainActivity, WebView at " + url + ":");
        // Drops script and title blocks, writes each placeholder in brackets where its tag ends,
        // strips the other tags and joins lines. So <input type="text" placeholder="User"> becomes
        // [User].
        System.out.println(page.replaceAll("(?s)<script.*?</script>|<title.*?</title>", "")
                .replaceAll("placeholder=\"([^\"]*)\"[^>]*>", ">[$1]").replaceAll("<[^>]*>", "").replaceAll("\\s*\\n\\s*", "\n").trim());

        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            // The next activity is built with the same intent, as when StaticActivity is opened to
            // ask for a resale code.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        try {
            // Waits up to 500 rounds of 10 ms for a second dialog; if none comes, the failed
            // assertion is caught and whatever dialogs exist are still printed.
            idleUntil(() -> ShadowAlertDialog.getShownDialogs().size() > 1);
        } catch (AssertionError noServerReply) {
            System.out.println("(no reply from the server)");
        }
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("Dialog: " + shadowOf(alert).getTitle() + "\n  " + shadowOf(alert).getMessage());
        }
    }
}
