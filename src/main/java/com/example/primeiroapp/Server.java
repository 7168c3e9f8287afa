/*
 * Fetches a status object in the background and shows its "status" as the dialog title and its
 * "message" as the body. The static serverDialog keeps the one dialog shown, so disable can close
 * it, whether on a new reply or when called directly.
 */
package com.example.primeiroapp;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Server {

    private static AlertDialog serverDialog;

    // Fetches {"status", "message"} and shows it in a dialog
    public static void showServerDialog(Context context, String url) {
        Utils.fetchAsync(url, reply -> {
            JSONObject status;
            try {
                // Any exception from parsing, including a failed fetch's null reply, is logged
                // with the raw text, and no dialog is shown.
                status = new JSONObject(reply);
            } catch (Exception e) {
                Log.e("Server", "Unexpected server status: " + reply);
                return;
            }
            // Closes the earlier dialog first, so at most one status dialog is open and referenced
            // at a time.
            disable();
            serverDialog = new AlertDialog.Builder(context)
                    .setTitle(status.optString("status"))
                    .setMessage(status.optString("message"))
                    .setPositiveButton("OK", null)
                    .show();
        });
    }

    // Closes the server dialog still open from an earlier start
    public static void disable() {
        if (serverDialog != null && serverDialog.isShowing()) {
            serverDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so a later call never
        // dismisses a stale dialog.
        serverDialog = null;
    }
}
