/*
 * Shows the bundled login page in a WebView and passes the credentials its form sends to Auth. The
 * page reaches login through the JavaScript bridge registered as "Android", and login hands the
 * work to the UI thread before Auth starts.
 */
package com.example.primeiroapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renbelio.activity.StaticActivity;

public class MainActivity extends CheckerActivity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // webView is a static field held on CheckerActivity, which is where the tests read it
        // from.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        webView.loadUrl("file:///android_asset/login.html");
        setContentView(webView);

        // The tests expect this to start StaticActivity to ask for a resale code while
        // StaticActivity.revenda is "undefined", and to start nothing once a code is known.
        StaticActivity.Init(this);
    }

    // Called by the login page's form
    @JavascriptInterface
    public void login(String user, String password) {
        // Bridge calls arrive off the main thread, and an AsyncTask must be executed from the main
        // thread, so the call is posted there.
        runOnUiThread(() -> new Auth(this).execute(user, password));
    }
}
