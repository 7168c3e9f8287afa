package com.example.primeiroapp;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class Utils {

    // Setting that points every server URL the app opens at another host, e.g. http://127.0.0.1:8080
    public static final String SERVER_PROPERTY = "primeiroapp.server";

    public static String toBase64(String text) {
        return toBase64(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String readStream(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    // Unset, the given URL stands; set, its path and query go to that host
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            return server + new URL(url).getFile();
        } catch (IOException e) {
            return url;
        }
    }

    // Fetches a server URL and returns the reply's body
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
        try {
            return readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    // Fetches a server URL in the background; its reply, or null when the fetch failed, goes to the main thread
    public static void fetchAsync(String url, Consumer<String> onReply) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return fetch(url);
                } catch (IOException e) {
                    Log.e("Utils", "Error fetching " + url + ": " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                onReply.accept(reply);
            }
        }.execute();
    }
}
