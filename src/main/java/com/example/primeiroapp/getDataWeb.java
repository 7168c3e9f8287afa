/*
 * Reads the server's clock, splits it into six numbers kept in CheckerActivity's static *_web
 * fields, and only then runs CheckerActivity.CheckTime. CheckTime therefore always compares
 * against values from this reply.
 */
package com.example.primeiroapp;

import android.content.Context;
import android.util.Log;

public class getDataWeb {

    // Fetches the server's time ("yyyy-MM-dd HH:mm:ss") and runs the date check against it
    public static void get(Context context, String url) {
        Utils.fetchAsync(url, time -> {
            // A null reply means the fetch failed, and then no check runs at all.
            if (time == null) {
                return;
            }
            try {
                // The text is trimmed so a trailing newline does not spoil the seconds;
                // "2026-12-19 10:20:05" splits into 2026, 12, 19, 10, 20 and 05.
                String[] parts = time.trim().split("[- :]");
                CheckerActivity.ano_web = Integer.parseInt(parts[0]);
                CheckerActivity.mes_web = Integer.parseInt(parts[1]);
                CheckerActivity.dia_web = Integer.parseInt(parts[2]);
                CheckerActivity.hora_web = Integer.parseInt(parts[3]);
                CheckerActivity.minutos_web = Integer.parseInt(parts[4]);
                CheckerActivity.segundos_web = Integer.parseInt(parts[5]);
            } catch (RuntimeException e) {
                Log.e("getDataWeb", "Unexpected server time: " + time);
                return;
            }
            CheckerActivity.CheckTime(context);
        });
    }
}
