/*
 * Shows a dialog asking for a reseller code and passes it to Checker.showUpdateDialog as a
 * URL-encoded query parameter. Init opens this activity only while the static revenda field is
 * still "undefined", and onCreate shows the dialog at once. Empty input and ShowDialogError both
 * lead back to a fresh dialog, so the user is asked again until a non-empty code is entered.
 * restart launches the main activity by class name.
 */
package com.renbelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class StaticActivity extends Activity {

    public static String revenda = "undefined";
    public static Context myContext;

    public static void Init(Context context){

        // revenda is never changed in this class, so Init opens the activity on every call unless
        // other code sets it.
        if(revenda.equals("undefined")) {
            context.startActivity(new Intent(context, StaticActivity.class));
        }

    }

    public static void restart(Context context) {

        try {

            // Loaded by name at run time; a missing class is rethrown unchecked and crashes the
            // caller.
            context.startActivity(new Intent(context, Class.forName("com.example.primeiroapp.MainActivity")));

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }


    }

    public static void ShowDialog(Context context){

        EditText editText = new EditText(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(150, 50)); // Define largura menor
        editText.setGravity(Gravity.CENTER); // Centraliza o texto dentro do EditText

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("╭━─━─━─≪✠≫─━─━─━╮ \n ⚠️ ATENÇÃO ⚠️ \n ╰━─━─━─≪✠≫─━─━─━╯ \n ⇱ Obrigado por utilizar nosso app! ⇲");
        alertDialogBuilder.setMessage("Para habilitar o aplicativo adicione o 'ID' do seu fornecedor!\uD83D\uDC47\uD83C\uDFFE");

        // Configura o EditText no AlertDialog
        alertDialogBuilder.setView(editText);

        // Botão "Prosseguir"
        alertDialogBuilder.setPositiveButton("Prosseguir ⊶•➜", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Obtém o texto inserido pelo usuário
                String userInput = editText.getText().toString();

                Log.i("MEU LOG", userInput);

                // Only the exact empty string is rejected; spaces alone pass through to the
                // lookup.
                if(userInput.equals("")){

                    Toast.makeText(context, "Insira um Codigo Referencial Valido", Toast.LENGTH_LONG).show();

                    // A new dialog is built each time, so the prompt keeps returning until
                    // non-empty text is entered.
                    ShowDialog(context);

                }else{

                    // Uri.encode escapes characters such as spaces or & so the input cannot break
                    // the query string.
                    Checker.showUpdateDialog(context, "https://resale.example/digitalIbo/a/getrevenda.php?ref_id=" + Uri.encode(userInput));

                }

            }
        });

        // Cria e exibe o AlertDialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    public static void ShowDialogError(Context context){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("AVISO");
        alertDialogBuilder.setMessage("Codigo Referencial Invalido!");

        // Botão "OK"
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ShowDialog(context);

            }
        });

        // Cria e exibe o AlertDialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;

        ShowDialog(myContext);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity alive.
        myContext = null;
    }

}
