/*
 * Sends a login request off the UI thread and hands the server's answer to JavaScript in the
 * activity's WebView. doInBackground puts the username, password and a device description into
 * JSON, RSA-encrypts it with the public key bytes, wraps it under "Data" and posts it as the form
 * field "token". onPostExecute reads the reply as either one RSA-encrypted part or an AES part and
 * an RSA part joined by "---". It then shows an info dialog or calls UpdateInfo or LoginInfo in
 * the WebView. The activity is held weakly, so both UI callbacks check it for null first.
 */
package com.example.primeiroapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Takes the username and password as arguments 0 and 1. The result is the raw response body, the
 * no-internet marker string, or null after any failure.
 */
public class Auth extends AsyncTask<String, Void, String> {


    /**
     * Built non-cancelable in the constructor so the user cannot dismiss it while the request
     * runs; it is shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * A weak reference lets the activity be collected while the task runs, so getActivity may
     * return null.
     */
    private WeakReference<MainActivity> weakActivity;
    /**
     * Passed through Utils.url before the connection is opened rather than used directly.
     */
    String URL = "http://192.168.0.108/server_legend/login_app/login.php";

    // DER-encoded X.509 RSA public key (placeholder)
    private byte[] puk = {};
    // DER-encoded PKCS#8 RSA private key (placeholder)
    private byte[] prk = {};


    Auth(MainActivity activity) {
        weakActivity = new WeakReference<>(activity);
        pDialog = new ProgressDialog(activity);
        pDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        // If the activity is already gone, no dialog is shown.
        MainActivity activity = getActivity();
        if (activity == null)
            return;

        if(getDialog() != null){
            pDialog.setMessage("Fazendo requisição ao servidor...");
            pDialog.show();
        }

    }

    @Override
    protected String doInBackground(String... strings) {

        // If there is not connection with the internet
        if (!isInternetAvailable(getActivity())) {
            // onPostExecute compares against this exact text with equals, so the two strings must
            // stay identical.
            return "No internet connection";
        } else {
            try {

                // If fewer than two arguments are given, this throws inside the try, and the task
                // returns null.
                String username = strings[0];
                String password = strings[1];

                // Creates a JSON Object
                JSONObject token = new JSONObject();
                JSONObject data = new JSONObject();

                // Send some parameters to data
                data.put("username", username);
                data.put("password", password);
                // The uid field carries the whole comma-separated device description, not only the
                // hashed ID.
                data.put("uid", getDeviceDetails(getActivity()));

                // Encrypt the data with the puk
                token.put("Data", encrypt(data.toString(), puk));

                // Open the connection
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(Utils.url(URL)).openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                String urlParameters = "token=" + Utils.toBase64(token.toString());
                // The declared length must equal the bytes PrintWriter writes; both use the
                // platform default charset.
                urlConnection.setFixedLengthStreamingMode(urlParameters.getBytes().length);
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(urlParameters);
                // Closing the writer completes the fixed-length body, and this must happen before
                // the response is read.
                out.close();

                // Network, key and JSON errors all fall through to the final return null.
                return Utils.readStream(urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        // The dialog is dismissed before any branch runs, so it also closes on error paths.
        if (getDialog() != null)
            getDialog().dismiss();

        // A null here covers every exception caught in doInBackground.
        if (s == null || s.isEmpty()) {
            sendResponse("UpdateInfo", "Nenhuma resposta veio do servidor! Ele pode estar ausente ou inoperante!");
            return;
        } else if (s.equals("No internet connection")) {
            sendResponse("UpdateInfo", "Verifique sua conexão com a internet!");
            Toast.makeText(getActivity(), "Verifique sua conexão com a internet!", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            String server_response = s;

            Log.i("Server Response", server_response);
            // A response without the "---" separator carries only the RSA-encrypted part
            if (!server_response.contains("---")) {
                // decrypt returns null instead of throwing. A failed decrypt, or a missing
                // "MessageString", ends in the catch below as Code 101.
                String decrypt_response = decrypt(s, prk);
                JSONObject response = new JSONObject(decrypt_response);
                sendResponse("UpdateInfo", response.get("MessageString").toString());
            } else {
                String respostas[] = server_response.split("---");
                String respostaAES = respostas[0];
                String respostaRSA = respostas[1];

                String decrypt_response = decrypt(respostaRSA, prk);
                Log.i("TAG", decrypt_response);
                JSONObject response = new JSONObject(decrypt_response);
                // Any other Status value only forwards the server's MessageString.
                if (response.get("Status").equals("Success")) {
                    // The key input is the same device description sent as uid. If
                    // getDeviceDetails gives a different string between request and response, the
                    // key changes.
                    String AesKey = AESUtil.makeAESKey(getDeviceDetails(getActivity()));

                    String response_dec = AESUtil.decryptBase64(respostaAES, AesKey);
                    Log.i("TAG", response_dec);
                    JSONObject aes_response = new JSONObject(response_dec);
                    // A missing field throws and ends as Code 101. A field that is present but
                    // empty gives Code 103.
                    if (!aes_response.get("Username").toString().isEmpty() && !aes_response.get("Seller").toString().isEmpty() && !aes_response.get("Expiration").toString().isEmpty()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Info");
                        alert.setMessage("Username => " + aes_response.get("Username").toString() + "\nSeller => " + aes_response.get("Seller").toString() + "\nExpiration => " + aes_response.get("Expiration").toString());
                        alert.setCancelable(false);
                        alert.setPositiveButton(
                                "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Toast.makeText(getActivity(), "OK pressed", Toast.LENGTH_LONG).show();
                                    }
                                });
                        alert.create();
                        alert.show();
                    } else
                        sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 103]");
                } else {
                    sendResponse("UpdateInfo", response.get("MessageString").toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches parsing, decryption and dialog errors from every branch above.
            sendResponse("LoginInfo", "Algo deu errado! Erro interno do App [Code 101]");
        }
    }

    // Checks for internet connection
    private static boolean isInternetAvailable(Context ctx) {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private MainActivity getActivity() {
        return weakActivity.get();
    }

    private ProgressDialog getDialog() {
        return pDialog;
    }

    private PublicKey getPublicKey(byte[] keyBytes) throws Exception {

        // Expects DER bytes of an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }

    private String encrypt(String plainText, byte[] keyBytes) throws Exception {

        Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, getPublicKey(keyBytes));

        // The ciphertext is as long as the key modulus in bytes, whatever the plaintext length.
        return Utils.toBase64(encryptCipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));

    }


    /**
     * Static and non-throwing: every failure is logged and returns null, so callers must expect
     * null.
     */
    public static String decrypt(String encText, byte[] privateKeyBytes) {
        try {
            // Base64.DEFAULT also accepts input that contains line breaks.
            byte[] encryptedBytes = Base64.decode(encText, Base64.DEFAULT);
            Cipher dec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            dec.init(Cipher.DECRYPT_MODE, privateKey);
            //Descriptografa a mensagem em bytes
            byte[] decryptedBytes = dec.doFinal(encryptedBytes);
            //Coloca a mensagem descriptografada em uma String
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("Crypto", "Error decrypting", e);
            return null;
        }
    }

    /**
     * The script runs through webView.post, so it executes on the UI thread. For example,
     * ("UpdateInfo", "Oi") runs UpdateInfo("Oi"), and quote escapes embedded quotes and
     * backslashes.
     */
    private void sendResponse(final String responseName, final String argument) {
        // Send the javascript code
        final WebView webView = getActivity().webView;
        webView.post(() -> {
            // The argument is quoted as a JavaScript string literal
            final String javascriptCode = responseName + "(" + JSONObject.quote(argument) + ");";
            webView.evaluateJavascript(javascriptCode, null);
        });
    }

    // Builds a device description from build properties and a hashed android_id
    public static String getDeviceDetails(Context ctx) {

        StringBuilder details = new StringBuilder();

        // Field order and the comma separators are part of the value, since the string is sent as
        // uid and also feeds the AES key.
        details.append(Build.MANUFACTURER);
        details.append("," + Build.MODEL);
        details.append("," + Build.PRODUCT);
        details.append("," + Build.BRAND);
        details.append("," + Build.DEVICE);
        details.append("," + Build.BOARD);
        details.append("," + Build.HARDWARE);
        details.append("," + Build.FINGERPRINT);

        // The android_id and the hardware name are concatenated and spaces removed.
        // nameUUIDFromBytes gives an MD5-based UUID, and removing the dashes leaves 32 hex
        // characters.
        String key = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.HARDWARE;
        key = key.replace(" ", "");
        UUID uniqueKey = UUID.nameUUIDFromBytes(key.getBytes());
        String UID = uniqueKey.toString().replace("-", "");

        details.append("," + UID);

        return details.toString();
    }


}
