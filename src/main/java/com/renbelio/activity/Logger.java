/*
 * Writes log lines under a fixed tag and decodes Base64 text, either directly or after stripping a
 * run of padding characters whose position and length are encoded in the last two characters.
 * SetMac stores its decoded value in the static MacAddress field.
 */
package com.renbelio.activity;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Logger {


    static final String ALLOWED_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    public static String MacAddress = "undefined";

    public static void Log(String log){

        Log.i("MEU TAG", log);

    }

    public static void SetMac(String macAddress) {

        String mac_decoded = getDecodedStringCommun(macAddress);

        MacAddress = mac_decoded;

        Log(mac_decoded);

    }

    public static String getDecodedStringJson(String resposta) {

        // The last two characters are key letters, each mapped to its index in ALLOWED_CHARACTERS;
        // input shorter than two characters throws StringIndexOutOfBoundsException.
        String pos1 = resposta.substring(resposta.length() - 2, resposta.length() - 1);
        String pos2 = resposta.substring(resposta.length() - 1);

        int real_pos1 = getEncryptKeyPosition(pos1);
        int real_pos2 = getEncryptKeyPosition(pos2);

        // Resposta Corrigida

        String corrigia = resposta.substring(0, resposta.length() - 2);

        // Removes real_pos2 characters starting at real_pos1: body "ABCDEFGH" with suffix "cb" (c
        // = 2, b = 1) becomes "AB" + "DEFGH"; a key letter outside ALLOWED_CHARACTERS yields -1
        // and makes substring throw.
        String resposta_para_decrypt = corrigia.substring(0, real_pos1) + corrigia.substring(real_pos1 + real_pos2);

        // DecryptAlgorithm

        byte[] decodedBytes = Base64.decode(resposta_para_decrypt, Base64.DEFAULT);
        return new String(decodedBytes, StandardCharsets.UTF_8).trim();

    }

    public static String getDecodedStringCommun(String resposta) {

        // DecryptAlgorithm

        byte[] decodedBytes = Base64.decode(resposta, Base64.DEFAULT);
        return new String(decodedBytes, StandardCharsets.UTF_8).trim();

    }

    /**
     * Returns the 0-based index in ALLOWED_CHARACTERS, or -1 for any character not in it.
     */
    public static int getEncryptKeyPosition(String letra){

        return ALLOWED_CHARACTERS.indexOf(letra);

    }

}
