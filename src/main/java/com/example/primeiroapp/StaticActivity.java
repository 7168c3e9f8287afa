/*
 * Asks the user for a supplier ID in a dialog while no reseller value is set, and passes a lookup
 * URL built from that ID to Checker.showUpdateDialog. Init starts this activity only while revenda
 * is still "undefined". onCreate stores the activity in myContext and shows the dialog, and
 * onDestroy clears the field. ShowDialogError shows an invalid-code notice whose OK button reopens
 * the entry dialog.
 */
package com.example.primeiroapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renbelio.activity.Checker;

import java.util.Objects;

public class StaticActivity extends Activity {

    public static Context myContext;


    /**
     * "undefined" is the sentinel that makes Init open this screen; nothing in this class changes
     * it.
     */
    public static String revenda = "undefined";


    public static void Init(Context c) {

        if(Objects.equals(StaticActivity.revenda, "undefined")){
            c.startActivity( new Intent(c, StaticActivity.class));
        }


    }
    /**
     * Looks up the target activity class by name at run time; if the class is missing, the
     * ClassNotFoundException is rethrown unchecked and crashes the caller.
     */
    public static void restart(Context c){

        try {
            c.startActivity( new Intent(c, Class.forName("com.ativaplay.livestore.MainActivity")));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

    }
    public static void ShowDialog(Context c){

        EditText input = new EditText(c);
        // Width and height here are raw pixels, not dp.
        input.setLayoutParams(new LinearLayout.LayoutParams(150,50 ));
        input.setGravity(Gravity.CENTER);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

        alertDialogBuilder.setTitle("╭━─━─━─≪✠≫─━─━─━╮ \n ⚠️ ATENÇÃO ⚠️ \n ╰━─━─━─≪✠≫─━─━─━╯ \n ⇱ Obrigado por utilizar nosso app! ⇲");

        alertDialogBuilder.setMessage("Para habilitar o aplicativo adicione o 'ID' do seu fornecedor!\uD83D\uDC47\uD83C\uDFFE");

        alertDialogBuilder.setView(input);


        alertDialogBuilder.setPositiveButton("Prosseguir ⊶•➜",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                String text = input.getText().toString();
                Log.i("MEU LOG", text);
               // Empty input shows a toast and reopens the dialog. Any other text is appended to
               // the ref_id query parameter exactly as typed.
               if(text.equals("")){
                   Toast.makeText(c, "Insira um Codigo Referencial Valido", Toast.LENGTH_LONG).show();
                    ShowDialog(c);
               }else {
                   Checker.showUpdateDialog(
                           c,
                           "https://revenda.example/digitalIbo/a/getrevenda.php?ref_id=" + text
                   );

               }



            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();



        alertDialog.show();

    }
    public static void ShowDialogError(Context c ){



        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

        // set title
        alertDialogBuilder.setTitle("AVISO");

        // set dialog message
        alertDialogBuilder.setMessage("Codigo Referencial Invalido!");



        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                ShowDialog(c);
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        StaticActivity.ShowDialog(myContext);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep the destroyed activity reachable.
        myContext = null;
    }
}
