package com.renbelio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.example.primeiroapp.CheckerActivity;
import com.example.primeiroapp.Utils;

import org.json.JSONObject;

public class Checker {

    // Fetches {"revenda", "apk"} for the code in the URL; a known code sets the revenda and offers the update
    public static void showUpdateDialog(Context context, String url) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return new JSONObject(Utils.fetch(url));
                } catch (Exception e) {
                    Log.e("Checker", "Error fetching the resale: " + e.getMessage());
                    return new JSONObject();
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                String revenda = reply.optString("revenda");
                if (revenda.isEmpty()) {
                    StaticActivity.ShowDialogError(context);
                    return;
                }
                StaticActivity.revenda = revenda;
                String apk = reply.optString("apk");
                new AlertDialog.Builder(context)
                        .setTitle("Atualização disponível")
                        .setMessage("Revenda: " + revenda)
                        .setCancelable(false)
                        .setPositiveButton("Atualizar", (dialog, which) -> new CheckerActivity.FileDownloadTask(context).execute(apk))
                        .setNegativeButton("Continuar", (dialog, which) -> StaticActivity.restart(context))
                        .show();
            }
        }.execute();
    }
}
