/*
 * Looks up a resale code on the server. When the reply names a revenda, it stores it in
 * StaticActivity.revenda and shows a dialog that can't be cancelled: Atualizar downloads the
 * reply's apk URL through CheckerActivity.FileDownloadTask, and Continuar restarts through
 * StaticActivity.restart.
 */
package com.renbelio.activity;

import android.app.AlertDialog;
import android.content.Context;

import com.example.primeiroapp.CheckerActivity;
import com.example.primeiroapp.Utils;

import org.json.JSONObject;

public class Checker {

    // Fetches {"revenda", "apk"} for the code in the URL; a known code sets the revenda and offers the update
    public static void showUpdateDialog(Context context, String url) {
        Utils.fetchAsync(url, reply -> {
            JSONObject resale;
            try {
                resale = new JSONObject(reply);
            } catch (Exception e) {
                // Unparseable or null replies become an empty object, so they reach the error
                // dialog below instead of being dropped.
                resale = new JSONObject();
            }
            String revenda = resale.optString("revenda");
            // optString gives "" for a missing key, so an unknown code (a reply of {}) shows the
            // error dialog.
            if (revenda.isEmpty()) {
                StaticActivity.ShowDialogError(context);
                return;
            }
            // The code is stored before the choice is made, so a restart through Continuar already
            // finds it set.
            StaticActivity.revenda = revenda;
            // A missing "apk" gives "", which is passed to the download as it stands.
            String apk = resale.optString("apk");
            new AlertDialog.Builder(context)
                    .setTitle("Atualização disponível")
                    .setMessage("Revenda: " + revenda)
                    .setCancelable(false)
                    .setPositiveButton("Atualizar", (dialog, which) -> new CheckerActivity.FileDownloadTask(context).execute(apk))
                    .setNegativeButton("Continuar", (dialog, which) -> StaticActivity.restart(context))
                    .show();
        });
    }
}
