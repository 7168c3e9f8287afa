package com.example.primeiroapp;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class Server {

    private static AlertDialog serverDialog;

    // Fetches {"status", "message"} and shows it in a dialog
    public static void showServerDialog(Context context, String url) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return new JSONObject(Utils.fetch(url));
                } catch (Exception e) {
                    Log.e("Server", "Error fetching the server status: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject status) {
                if (status == null) {
                    return;
                }
                disable();
                serverDialog = new AlertDialog.Builder(context)
                        .setTitle(status.optString("status"))
                        .setMessage(status.optString("message"))
                        .setPositiveButton("OK", null)
                        .show();
            }
        }.execute();
    }

    // Closes the server dialog still open from an earlier start
    public static void disable() {
        if (serverDialog != null && serverDialog.isShowing()) {
            serverDialog.dismiss();
        }
        serverDialog = null;
    }
}
