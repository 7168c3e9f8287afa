/*
 * Holds a static decoded identifier and decodes Base64 text in two forms. One form is decoded as
 * it stands; the other first has two trailing key characters stripped, along with an inserted run
 * of characters whose position and length those keys give.
 */
package com.example.primeiroapp;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class Logger {
    static final String ALLOWED_CHARACTERS ="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
public static String MacAddress = "undefined";

    public static void Log(String log) {
        Log.i("MEU TAG", log);

    }

    public static void SetMac(String macAddress){
        String mac_decoded = getDecodedStringCommun(macAddress);
        MacAddress = mac_decoded;
        Logger.Log(mac_decoded);
    }

    /**
     * The second-to-last character's index in ALLOWED_CHARACTERS gives where the inserted run
     * starts, and the last character's index gives its length. Both key characters are dropped,
     * the run is cut out, and the rest is Base64-decoded and trimmed. A key character outside the
     * alphabet yields -1 and makes the substring arithmetic fail.
     */
    public static String getDecodedStringJson(String str){
        //GET KEYS

            int key1pos = getEncryptKeyPosition( str.substring(str.length()-2, str.length()-1) );
            int key2pos = getEncryptKeyPosition( str.substring(str.length()-1) );

            //GET STRING
            String _str = str.substring(0, str.length()-2 );


            //REMOVER CARACTERES RANDOMS
            String stringOriginal = _str.substring( 0, key1pos) + _str.substring( key1pos + key2pos);

            byte[] data = Base64.decode(stringOriginal, Base64.DEFAULT);
            return new String( data, StandardCharsets.UTF_8).trim();

    }

    public static String getDecodedStringCommun(String str){

        byte[] data = Base64.decode(str, Base64.DEFAULT);
        return new String( data, StandardCharsets.UTF_8).trim();

    }
    public static int getEncryptKeyPosition(String str){


        // indexOf returns -1 for a character outside the 62-character set.
        return ALLOWED_CHARACTERS.indexOf(str);

    }

}
