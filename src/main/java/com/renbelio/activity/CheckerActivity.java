/*
 * Checks the device clock against a date and time held in static fields and steers the user to the
 * system settings when the two disagree by more than ten minutes. onCreate records the device's
 * local date and time into the device fields before it issues the web request, so a later
 * CheckTime or CheckTimeWithout call compares those values with whatever the *_web fields hold.
 * ajustarData opens the settings screen and then ends the app's activities and process. The nested
 * FileDownloadTask downloads a file into the cache directory with a progress dialog and then
 * offers to install it as an APK through a FileProvider URI.
 */
package com.renbelio.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.primeiroapp.Server;
import com.example.primeiroapp.getDataWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CheckerActivity extends Activity {

    /**
     * The *_web fields are never assigned in this class, so both check methods compare against
     * whatever values they hold when called; mes_web is expected to be 1-based like
     * mes_dispostivo, since the checks subtract 1 from it.
     */
    static int hora_web, minutos_web, segundos_web, ano_web, dia_web, mes_web;
    /**
     * Filled only by onCreate from the device's default-time-zone Calendar; the month is stored
     * 1-based (January = 1), which is why the checks subtract 1 again.
     */
    static int hora_dispositivo, minuto_dispositivo, ano_dispositivo, dia_dispositivo, mes_dispostivo;

    public static WebView webView;

    static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Server.disable();

        // The device time is taken once here, so a check that runs much later still compares
        // against the moment this activity was created.
        Calendar cal = Calendar.getInstance();
        ano_dispositivo = cal.get(Calendar.YEAR);
        mes_dispostivo = cal.get(Calendar.MONTH) + 1;
        dia_dispositivo = cal.get(Calendar.DAY_OF_MONTH);

        hora_dispositivo = cal.get(Calendar.HOUR_OF_DAY);
        minuto_dispositivo = cal.get(Calendar.MINUTE);

        getDataWeb.get(this, "http://api.example/ap2/data/get_time.php");

    }

    /**
     * Compares the two stored date-times and, when they agree within ten minutes, hands off to
     * Server.showServerDialog; otherwise it shows a blocking warning whose only button leads to
     * ajustarData.
     */
    public static void CheckTime(Context context){
        Log.d("Data", "Ano: " + ano_dispositivo + ", Mês: " + mes_dispostivo + ", Dia: " + dia_dispositivo + " Hora: " + hora_dispositivo + " Minuto: " + minuto_dispositivo);
        Log.d("Data 2", "Ano: " + ano_web + ", Mês: " + mes_web + ", Dia: " + dia_web + " Hora: " + hora_web + " Minuto: " + minutos_web);

        int tolerancia = 10; // minutos

        // Both calendars use the default time zone and have zero seconds, so the result is the
        // whole-minute wall-clock gap: web 14:05 and device 14:12 on the same day give 7
        // (accepted), while device 14:20 gives 15 (rejected).
        long diff = Math.abs(new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis()
                - new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis()) / 60000;

        if (diff <= tolerancia) {
            // ✅ Data ok
            Server.showServerDialog(context, "http://api.example/api/getstatus.php");
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            // Not cancelable, so back or outside taps cannot dismiss it; AJUSTAR is the only way
            // out.
            alert.setCancelable(false);

            alert.setTitle("Aviso de Data Incorreta!");
            alert.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\n" +
                    "Fuso Horario Recomendado (GMT -3 | São Paulo)");

            alert.setPositiveButton("AJUSTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    ajustarData(context);

                }
            });

            alert.create().show();
        }
    }

    /**
     * Same comparison and warning as CheckTime, but when the clocks agree it does nothing at all
     * instead of showing the server dialog.
     */
    public static void CheckTimeWithout(Context context){
        Log.d("Data", "Ano: " + ano_dispositivo + ", Mês: " + mes_dispostivo + ", Dia: " + dia_dispositivo + " Hora: " + hora_dispositivo + " Minuto: " + minuto_dispositivo);
        Log.d("Data 2", "Ano: " + ano_web + ", Mês: " + mes_web + ", Dia: " + dia_web + " Hora: " + hora_web + " Minuto: " + minutos_web);

        int tolerancia = 10; // minutos

        long diff = Math.abs(new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis()
                - new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis()) / 60000;

        if (diff <= tolerancia) {
            // ✅ Data ok
        } else {
            // ❌ Data incorreta
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setCancelable(false);
            alert.setTitle("Aviso de Data Incorreta!");
            alert.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\n" +
                    "Fuso Horario Recomendado (GMT -3 | São Paulo)");

            alert.setPositiveButton("AJUSTAR", (dialogInterface, i) -> {

                ajustarData(context);

            });

            alert.create().show();
        }
    }

    /**
     * context must be an Activity, because it is cast below; a non-Activity context throws
     * ClassCastException after the settings screen has already been launched.
     */
    public static void ajustarData(Context context){

        Toast.makeText(context, "Ajuste sua data e reabra o aplicativo! Obrigado!", Toast.LENGTH_LONG).show();

        System.out.println("Device sem root.");
        // The settings screen is launched first and in its own task, so finishing this app's task
        // afterwards does not close it.
        changeDateTimeWithoutRoot(context);

        // Mata o aplicativo após abrir as configurações

        Activity activity = (Activity) context;

        activity.finishAffinity(); // Fecha todas as activities da task atual
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.killBackgroundProcesses(context.getPackageName()); // Mata processos do app
        }
        System.exit(0); // Garante que o processo seja encerrado

        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Tries the TV settings app by explicit component; if that start throws, the exception text is
     * shown and the generic Settings screen is opened instead, and any failure of that second
     * start propagates to the caller.
     */
    private static void changeDateTimeWithoutRoot(Context context) {
        try {
            // Abre as configurações da TV
            ComponentName componentName = new ComponentName("com.android.tv.settings", "com.android.tv.settings.Settings");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(componentName);

            context.startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            // Se falhar, abre a tela principal de configurações
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * Expects the file URL as params[0]; onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which returns the saved path or null, and onPostExecute turns null
     * into an error toast.
     */
    static class FileDownloadTask extends AsyncTask<String, Integer, String> {

        private Context mContext;
        private ProgressDialog mProgressDialog;

        public FileDownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Mostra progresso
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Baixando Atualização!");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            File cacheDir = mContext.getCacheDir();
            File apkFile = new File(cacheDir, "violet.apk");

            // Verifica se o arquivo já existe e o apaga se necessário
            if (apkFile.exists()) {
                // Only clears a previous violet.apk; the download itself is saved under the name
                // URLUtil.guessFileName derives from the URL.
                apkFile.delete();
            }

            String fileUrl = params[0];
            try {
                // Conecta ao servidor
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // Verifica o tamanho do arquivo
                int fileLength = connection.getContentLength();

                // Arquivo de destino no cache
                File file = new File(cacheDir, URLUtil.guessFileName(fileUrl, null, null));

                // Faz o download
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(file)) {
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (fileLength > 0) {
                            // total is a long, so total * 100 cannot overflow for large files;
                            // 2048 of 8192 bytes gives 25.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    // Runs whether the copy succeeds or throws, so the connection is released
                    // before the outer catch handles the error.
                    connection.disconnect();
                }

                return file.getAbsolutePath();

            } catch (Exception e) {
                // Any failure (bad URL, network error, write error) is only logged, and the method
                // falls through to return null.
                Log.e("Error", "Error downloading file: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            mProgressDialog.dismiss();
            if (filePath != null) {
                showInstallDialog(filePath);
            } else {
                Toast.makeText(mContext, "Erro ao baixar atualização!", Toast.LENGTH_SHORT).show();
            }
        }

        private void showInstallDialog(String filePath) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Download Completo!")
                    .setMessage("Clique em Instalar para atualizar o App:")
                    .setPositiveButton("Instalar", (dialogInterface, i) -> installApk(filePath))
                    .setCancelable(false)
                    .show();
        }

        private void installApk(String filePath) {
            File file = new File(filePath);

            // The authority must match a FileProvider declared by the app, and its paths must
            // cover the cache directory, or getUriForFile throws IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Lets the installer read the content URI, since it cannot open a file in this app's
            // private cache directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "Error opening file", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
