/*
 * Compares the device clock, captured when the activity is created, with a date and time held in
 * static web fields, and if they differ by more than ten minutes shows a warning that cannot be
 * dismissed, whose only button opens system settings and ends the app. onCreate records the device
 * time and then requests the web time. CheckTime or CheckTimeWithout later reads both sets of
 * static fields, so the web fields must be filled before either one is called. FileDownloadTask
 * separately downloads a file into the cache directory behind a progress dialog and offers to
 * install it as an APK through a FileProvider URI.
 */
package com.example.primeiroapp;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CheckerActivity extends Activity {

    /**
     * Device time captured in onCreate, with the month stored 1-based, so 12 means December.
     */
    static int ano_dispositivo, mes_dispostivo, dia_dispositivo, hora_dispositivo, minuto_dispositivo;
    /**
     * Web time, with the month read as 1-based like the device fields; segundos_web is not used in
     * the comparison, so both times are compared to the whole minute.
     */
    static int ano_web, mes_web, dia_web, hora_web, minutos_web, segundos_web;
    static ProgressDialog progressDialog;
    public static WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Server.disable();

        Calendar hoje = Calendar.getInstance();
        ano_dispositivo = hoje.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added here to match the web fields, and CheckTime
        // subtracts it again when building each GregorianCalendar.
        mes_dispostivo = hoje.get(Calendar.MONTH) + 1;
        dia_dispositivo = hoje.get(Calendar.DAY_OF_MONTH);
        hora_dispositivo = hoje.get(Calendar.HOUR_OF_DAY);
        minuto_dispositivo = hoje.get(Calendar.MINUTE);


        getDataWeb.get(this, "http://timecheck.example/ap2/data/get_time.php");
    }

    /**
     * Builds both times as GregorianCalendar values in the default time zone and takes the
     * absolute gap in whole minutes. A gap above 10 shows the warning, and anything else shows the
     * server dialog. Example: device 14:00 and web 14:11 on the same day give 660000 ms / 60000 =
     * 11, so the warning appears; web 14:10 gives exactly 10 and passes. The web fields are never
     * set in this class, so they must be filled before this runs.
     */
    public static void CheckTime(Context c) {

        Log.d("Data", "Ano: " + ano_dispositivo + ", Mês: " + mes_dispostivo + ", Dia: " + dia_dispositivo + " Hora: " + hora_dispositivo + " Minuto: " + minuto_dispositivo);
        Log.d("Data 2", "Ano: " + ano_web + ", Mês: " + mes_web + ", Dia: " + dia_web + " Hora: " + hora_web + " Minuto: " + minutos_web);
        // Neither calendar carries seconds, so the difference is always an exact multiple of 60000
        // and the division loses nothing.
        long minuteDifference = Math.abs(new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis()
                - new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis()) / 60000;

        if (minuteDifference > 10) {

            AlertDialog.Builder alert = new AlertDialog.Builder(c);

            // Because the alert cannot be cancelled, the back key and taps outside the dialog do
            // nothing, and AJUSTAR is the only way out.
            alert.setCancelable(false);
            alert.setTitle("Aviso de Data Incorreta!");
            alert.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\nFuso Horario Recomendado (GMT -3 | São Paulo)");

            alert.setPositiveButton("AJUSTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ajustarData(c);
                }
            });

            alert.create().show();
        } else {
            // This is reached only when the two clocks agree within 10 minutes.
            Server.showServerDialog(c,"http://timecheck.example/api/getstatus.php");
        }

    }

    /**
     * Runs the same check as CheckTime but does nothing when the clocks agree, so no server dialog
     * follows.
     */
    public static void CheckTimeWithout(Context c) {

        Log.d("Data", "Ano: " + ano_dispositivo + ", Mês: " + mes_dispostivo + ", Dia: " + dia_dispositivo + " Hora: " + hora_dispositivo + " Minuto: " + minuto_dispositivo);
        Log.d("Data 2", "Ano: " + ano_web + ", Mês: " + mes_web + ", Dia: " + dia_web + " Hora: " + hora_web + " Minuto: " + minutos_web);
        long minuteDifference = Math.abs(new GregorianCalendar(ano_web, mes_web - 1, dia_web, hora_web, minutos_web).getTimeInMillis()
                - new GregorianCalendar(ano_dispositivo, mes_dispostivo - 1, dia_dispositivo, hora_dispositivo, minuto_dispositivo).getTimeInMillis()) / 60000;

        if (minuteDifference > 10) {

            AlertDialog.Builder alert = new AlertDialog.Builder(c);

            alert.setCancelable(false);
            alert.setTitle("Aviso de Data Incorreta!");
            alert.setMessage("Dectamos que a data do seu dispositivo está incorreta!\n\nÉ recomendado que você ajuste a data antes de continuar!\nFuso Horario Recomendado (GMT -3 | São Paulo)");

            alert.setPositiveButton("AJUSTAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ajustarData(c);
                }
            });

            alert.create().show();
        }
    }

    /**
     * Opens a settings screen, then closes every activity in the task and ends the process, so the
     * user must relaunch after changing the clock, as the toast says. c must be an Activity,
     * because it is cast to one below.
     */
    public static void ajustarData(Context c) {
        Toast.makeText(c, "Ajuste sua data e reabra o aplicativo! Obrigado!", Toast.LENGTH_LONG).show();

        System.out.println("Device sem root.");
        // Settings is started before the teardown, with FLAG_ACTIVITY_NEW_TASK on the TV path, so
        // it runs in its own task rather than in the one being finished.
        changeDateTimeWithoutRoot(c);

        Activity a = (Activity) c;
        a.finishAffinity();
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.killBackgroundProcesses(c.getPackageName());
        }

        System.exit(0);
        a.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * First tries the TV settings launcher activity by explicit component. If that package is
     * absent, startActivity throws, the exception text is shown in a toast, and the generic system
     * settings screen opens instead.
     */
    private static void changeDateTimeWithoutRoot(Context context) {
        try {
            ComponentName componentName = new ComponentName("com.android.tv.settings", "com.android.tv.settings.Settings");
            Intent settingsIntent = new Intent(Intent.ACTION_MAIN);
            settingsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            settingsIntent.setComponent(componentName);
            context.startActivity(settingsIntent);
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }

    }


    /**
     * Downloads the URL in params[0] into the app cache directory on a background thread,
     * reporting percent progress. The result is the saved file's absolute path, or null on any
     * exception. Back on the main thread it either offers installation or shows an error toast.
     */
    public static class FileDownloadTask extends AsyncTask<String, Integer, String> {

        private ProgressDialog mProgressDialog;
        private Context mContext;

        public FileDownloadTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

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
            // Only a file named violet.apk is deleted beforehand. The download is saved under the
            // name URLUtil.guessFileName derives from the URL, and FileOutputStream truncates any
            // existing file of that name.
            File apkFile = new File(cacheDir, "violet.apk");

            if (apkFile.exists()) {
                apkFile.delete(); // Delete the file if it exists
            }

            String fileUrl = params[0];
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // This is -1 when the server sends no length, and then no progress is published,
                // so the bar stays at 0.
                int fileLength = connection.getContentLength();

                File outputFile = new File(cacheDir, URLUtil.guessFileName(fileUrl, null, null));
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(outputFile)) {
                    byte[] data = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (fileLength > 0) {
                            // Example: 2048000 of 4096000 bytes gives 50. total is a long, so
                            // total * 100 does not overflow for large files.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    // disconnect runs after try-with-resources has closed both streams, even when
                    // a read or write throws.
                    connection.disconnect();
                }

                return outputFile.getAbsolutePath();
            } catch (Exception e) {
                Log.e("Error", "Error downloading file: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            // The dialog is dismissed before branching, so it never stays on screen after either
            // success or failure.
            mProgressDialog.dismiss();
            if (filePath != null) {
                showInstallDialog(filePath);
            } else {
                Toast.makeText(mContext, "Erro ao baixar atualização!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The dialog is not cancellable, so only Instalar closes it.
         */
        private void showInstallDialog(String filePath) {
            new AlertDialog.Builder(mContext).setTitle("Download Completo!").setMessage("Clique em Instalar para atualizar o App:").setPositiveButton("Instalar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    installApk(filePath);
                }
            }).setCancelable(false).show();
        }

        private void installApk(String filePath) {
            File file = new File(filePath);
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app that covers the cache directory; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants the installer temporary read access to the content URI, without which it
            // cannot open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app handles the APK view intent.
                Toast.makeText(mContext, "Error opening file", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
