/*
 * Takes a video link from the launching intent, as its data URI or shared text, and lets the user
 * pick a file name before saving it into a download folder kept in preferences. onCreate reads the
 * link, then gestisciFolder derives the folder, the file count and a default name, which
 * gestisciNomeFile cleans up. A tap checks for an existing file, then a confirmation or disclaimer
 * dialog or a short countdown leads to startDownload. startDownload hands the job to the system
 * DownloadManager and falls back to DownloadFileAsync, which streams the file itself and reports
 * progress through the notification built in configureNotificationBar. Interstitial ads are loaded
 * and shown only when the package name matches the one checked.
 */
package com.garvonia.allvideodownloader.creativedevallactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.garvonia.allvideodownloader.CreativeUtils;
import com.garvonia.allvideodownloader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class CreativeVideoDownloaderBrowser extends AppCompatActivity {

    private TextView textSaveFolder;
    /**
     * Static and refreshed in onCreate and onResume; it decides whether the ad calls run.
     */
    private static String PACKAGE_NAME;
    private EditText editFileName;
    private Button startBtn;
    private TextView terms;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * File size in whole megabytes, shown in the progress notification.
     */
    private int pesoVideo;
    /**
     * Entries counted in the save folder; it numbers the fallback file name.
     */
    private int nFiles;
    private Uri data = null;
    /**
     * Link text, or null when no usable link was given; gestisciFolder stops deriving a name when
     * it is null.
     */
    private String dataS;
    private String nomeFile = "";
    private String newoutput = "";
    private String fileExtension;
    /**
     * Notification id for the manual download, chosen in onPreExecute.
     */
    private int notificationN;
    /**
     * Highest percent shown so far; reset to 0 by each startDownload.
     */
    private int progresso;
    Long downloadID;
    /**
     * Set by controllaVisita, so it is non-null before any dialog can use it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    private String folderString;

    // Dichiaro variable AdMob
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_shivay_download);


        // Inizio: ADMOB ANNUNCIO FULL

        PACKAGE_NAME = getPackageName();
        if (PACKAGE_NAME.equals("com.garvonia.allvideodownloader")) {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }

        // Fine: ADMOB ANNUNCIO FULL

        Intent intent = getIntent();
        // A link opened directly arrives as the intent data; a shared link arrives as EXTRA_TEXT
        // instead.
        data = intent.getData();
        textSaveFolder = (TextView) findViewById(R.id.textSaveFolder);
        editFileName = (EditText) findViewById(R.id.editFileName);
        startBtn = (Button) findViewById(R.id.startBtn);
        if (data != null) {
            dataS = data.toString();
        } else {
            try {
                dataS = intent.getStringExtra(Intent.EXTRA_TEXT);
            } catch (NullPointerException e) {
                Log.w("Error", "nullPointerException");
                alertboxGeneric(
                        "Error!",
                        (getString(R.string.noVideoLink)),
                        true);
                dataS = null;
            }

        }

        // A null link makes equals throw, and the catch then ends the process; an empty or
        // single-space link only shows the error dialog, which closes the screen.
        try {
            if (dataS.equals("") || dataS.equals(" ")) {
                alertboxGeneric(
                        "Error!",
                        (getString(R.string.noVideoLink)),
                        true);
                dataS = null;
            }
        } catch (NullPointerException e) {
            System.exit(0);
            finish();
            Process.killProcess(Process.myPid());
        }

        // Must be set before controllaVisita and gestisciFolder, which both read it.
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        controllaVisita();

        // The name field is on screen, but the keyboard is kept from opening by itself.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        configureNotificationBar();

        gestisciFolder();

        // The fields are filled only here, so a name derived again in onResume does not overwrite
        // what the user typed.
        textSaveFolder.setText(folderString);
        editFileName.setText(nomeFile);

        startBtn.setEnabled(true);
        editFileName.setEnabled(true);

        startBtn.setOnClickListener(new startBtnListner());

        // Request code 1 is the one onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    class startBtnListner implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The typed name is cleaned only when it differs from the derived one, so the default
            // name is not processed twice.
            if (!nomeFile.equals(editFileName.getText().toString())) {
                nomeFile = editFileName.getText().toString();
                gestisciNomeFile();
            }

            // Controllo che il file non esista già
            File checkFile = new File(folderString + "/" + nomeFile);
            Log.i("CheckFile", folderString + "/" + nomeFile);
            // An existing file needs an explicit yes, because the download goes to the same path.
            if (checkFile.exists()) {
                confermaAlert();
            } else {
                showDisclaimer();
            }
        }
    }

    protected void confermaAlert() {

        final AlertDialog alertDialog = new AlertDialog.Builder(
                CreativeVideoDownloaderBrowser.this).create();
        alertDialog.setTitle(getString(R.string.exist));
        alertDialog.setMessage(getString(R.string.sure));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is turned off before starting, so it cannot be tapped again
                        // while the dialog closes.
                        startBtn.setEnabled(false);
                        alertDialog.cancel();
                        startDownload();
                    }

                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();

                    }
                });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.show();

    }


    protected void showDisclaimer() {
        // The preference defaults to true, so the disclaimer shows until the user ticks the
        // reminder box in it.
        if (settings.getBoolean("disclaimerDownload", true)) {
            alertboxDisclaimerDownload(this, editor);
        } else {
            if (PACKAGE_NAME.equals("com.garvonia.allvideodownloader")) {
                // Four-second delay ticking each second; integer division turns the remaining
                // milliseconds into whole seconds on the button label. The button stays off
                // meanwhile, so a second tap cannot start another download.
                startBtn.setEnabled(false);
                new CountDownTimer(4000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        startBtn.setText("Download will start in: "
                                + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        startDownload();
                    }
                }.start();
            } else {
                startDownload();
            }
        }
    }

    // Alert dei termini di uso
    private void alertboxDisclaimerDownload(Context context,
                                            final Editor editor) {

        // Not cancelable, so only one of its two buttons can close it.
        final Dialog d = new Dialog(context);

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(R.layout.shivay_dialog_disclaimer);

        d.setCancelable(false);

        final CheckBox checkRemind = (CheckBox) d
                .findViewById(R.id.checkRemind);

        Button b2 = (Button) d.findViewById(R.id.Button02);

        Button b1 = (Button) d.findViewById(R.id.Button01);

        b1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // With the box ticked, the stored false makes showDisclaimer skip this dialog next
                // time.
                if (checkRemind.isChecked()) {
                    editor.putBoolean("disclaimerDownload", false);
                    editor.commit();

                }
                startDownload();
                d.dismiss();
            }
        });
        b2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Closing this way starts no download and leaves the button enabled.
                d.dismiss();
            }
        });

        d.show();

    }

    /**
     * Builds one notification, reused by DownloadFileAsync for progress; tapping it opens
     * GarvoNiaMain and removes it.
     */
    private void configureNotificationBar() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // definisco l'icona della notifica, il testo che appare dopo che
        // avviene la notifica, e l'orario di esecuzione
        Intent notificationIntent = new Intent(this, GarvoNiaMain.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification = new Notification(R.mipmap.ic_launcher, getString(R.string.notificationTitle),
                System.currentTimeMillis());

        // La notifica si chiude quando viene toccata
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.download_shivay_progress);

        notification.contentView = contentView;
        notification.contentIntent = contentIntent;

        notification.contentView.setImageViewResource(R.id.status_icon,
                R.mipmap.ic_launcher);
        // Placeholder text and a 10 of 100 bar, both replaced on the first progress update.
        notification.contentView.setTextViewText(R.id.status_text,
                "simulation in progress");
        notification.contentView.setProgressBar(R.id.status_progress, 100, 10,
                false);
    }

    private void gestisciFolder() {

        // With no saved folder, the default is the "All HD Video Downloader" directory at the
        // external storage root, the folder the home screen shows and the gallery lists.
        folderString = settings.getString(
                "downloadFolder",
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/All HD Video Downloader");
        // Creates the folder and any missing parents before counting its files.
        new File(folderString).mkdirs();

        // Ricerco il numero di file contenuti nella cartella
        nFiles = 0;
        // listFiles returns null for a path that is not a readable directory, so three spellings
        // are tried in turn: with a trailing slash, without it, and with doubled slashes
        // collapsed; if all fail the count stays 0.
        try {
            File folder = new File(folderString + "/");
            nFiles = folder.listFiles().length;
        } catch (NullPointerException e) {
            try {
                File folder = new File(folderString);
                nFiles = folder.listFiles().length;
            } catch (NullPointerException e2) {
                try {
                    folderString = folderString.replace("//", "/");
                    File folder = new File(folderString + "/");
                    nFiles = folder.listFiles().length;
                } catch (NullPointerException e3) {
                    nFiles = 0;
                }
            }

        }
        Log.i("nFiles", "" + nFiles);

        // Reperisco il nome che le verrebbe assegnato in automatico
        if (dataS == null) {
            return;
        }
        try {
            nomeFile = dataS.substring(dataS.lastIndexOf("/"),
                    dataS.length());
        } catch (StringIndexOutOfBoundsException e) {
            alertboxGeneric("Error!", (getString(R.string.noVideoLink)), true);
            // Cleared like an empty link, so onResume does not show the error again.
            dataS = null;
            return;
        }

        fileExtension = CreativeUtils.getFileExtension(dataS);
        gestisciNomeFile();
    }

    /**
     * nomeFile and fileExtension must already be set, so this runs only after gestisciFolder has
     * found a link.
     */
    private void gestisciNomeFile() {

        // The extension is appended only when absent, so a name such as "clip.mp4" keeps one
        // extension if the extension is ".mp4".
        if (!nomeFile.contains(fileExtension)) {
            nomeFile += fileExtension;
            Log.i("notContainsExt", nomeFile);
        }

        // The limit is checked before the leading slash is removed, so that slash counts. With
        // nFiles 12 and extension ".mp4", a long name becomes "File_12.mp4".
        if (nomeFile.length() > 40) {
            Log.w("gestisciNomeFile", "nomeFile " + nomeFile);
            nomeFile = "File_" + nFiles + fileExtension;
        }
        nomeFile = CreativeUtils.normalizzaStringaPerDownload(nomeFile);

        // Drops the leading slash left by the substring in gestisciFolder, so "/clip.mp4" ends as
        // "clip.mp4".
        nomeFile = nomeFile.replace("/", "");

    }

    // Controlla se effettuo il disclaimer
    private void controllaVisita() {
        // The field editor is kept for the download disclaimer; the local editor below shadows it
        // only for the counter.
        editor = settings.edit();

        if (settings.getBoolean("disclaimerFull", true)) {
            CreativeUtils.alertboxDisclaimerFull(this, editor);
        }

        // Conto quante volte e' stata aperta questa schermata
        int appSteps = settings.getInt("numApertureDownloaderBrowser", 0);
        appSteps++;
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("numApertureDownloaderBrowser", appSteps);
        editor.commit();

    }

    private void startDownload() {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        progresso = 0;
        startBtn.setEnabled(false);
        // FAI IL DOWNLOAD

        Uri downloadUri = Uri.parse(dataS);
        try {
            newoutput = folderString + "/" + nomeFile;
            Log.i("Output", newoutput);

            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);
            // The system writes straight to folder/name via a file URI; the MIME type comes from
            // that same path.
            request.setDestinationUri(Uri.parse("file://" + newoutput));
            request.setMimeType(CreativeUtils.getMimeType("file://"+ newoutput));
            dm.enqueue(request);
        }
        catch (Exception e)
        {
            // Se il DownloadManager non accetta la richiesta scarico manualmente
            e.printStackTrace();
            Log.i("getExternalPath", Environment.getExternalStorageDirectory().getAbsolutePath());

            // Used when DownloadManager rejects the request; the task keeps running and notifying
            // after the screen closes below.
            new DownloadFileAsync().execute(dataS);

        }


        // Mostro annuncio FULL AD MOB
        if (PACKAGE_NAME.equals("com.garvonia.allvideodownloader")) {
            // Shows the ad just before the screen closes; if none is ready a fresh one is
            // requested instead.
            showInterstitial();
        }

        // The screen closes at once, whichever path took the download; the toast still shows after
        // finish.
        finish();
        Toast.makeText(this, "Download started", Toast.LENGTH_LONG).show();

    }

    protected void alertboxGeneric(String title, String mymessage,
                                   final boolean backMain) {
        new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.alertClose), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Every call here passes true, so closing the alert also closes the
                        // screen.
                        if (backMain) {
                            finish();
                        }
                    }
                }).show();

    }

    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // configuro la notification
            Random numberRand = new Random();
            // Ids are multiples of 10 from 0 to 9990: a draw of 37 gives 370.
            notificationN = numberRand.nextInt(1000) * 10;

        }

        @Override
        protected String doInBackground(String... Url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // The connection is opened once to read the length; the bytes are then read from a
                // second stream opened on the same URL.
                URL url = new URL(Url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();
                // download the file
                pesoVideo = fileLength / 1048576;
                Log.d("ANDRO_ASYNC", "Lenght of file: " + pesoVideo);

                newoutput = folderString + "/" + nomeFile;

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(newoutput);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Reads in 1024-byte chunks; total is a long, so total * 100 does not overflow on
                // large files. Example: 512000 of 1024000 bytes publishes "50".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is handed to onPostExecute, which then reports the problem.
                return e.toString();
            } finally {
                // Closes the streams again on every path, including the error path where the
                // closes above were skipped.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Only a rise in percent updates the notification, so it is redrawn at most once per
            // whole percent rather than per chunk.
            if (Integer.parseInt(progress[0]) > progresso) {
                Log.d("ANDRO_ASYNC", progress[0]);
                progresso = Integer.parseInt(progress[0]);

                notification.contentView.setTextViewText(R.id.status_text,
                        getText(R.string.downloading) + " " + nomeFile + " - "
                                + pesoVideo + " Mb - " + progress[0] + " %");

                notification.contentView.setProgressBar(R.id.status_progress,
                        100, progresso, false);
                notificationManager.notify(notificationN, notification);

            }
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                // Clears every notification this app posted, the progress one included, before
                // reporting the result.
                notificationManager.cancelAll();
                Toast.makeText(
                        CreativeVideoDownloaderBrowser.this,
                        unused == null ? getText(R.string.downloadOk) + " " + newoutput
                                : getText(R.string.downloadProblem),
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(
                        CreativeVideoDownloaderBrowser.this,
                        getText(R.string.downloadProblem),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Initialisation interstitial
    class mAdListner extends AdListener {

        @Override
        public void onAdClosed() {
            // Load the next interstitial.
            goToNextLevel();
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

        }
    }

    // AdMob Full Ad Initialisation
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);

        // Uses the ad unit id from GarvoNiaActivity when it is non-empty, and otherwise the id in
        // the string resources.
        if (GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1.length() == 0 || GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1 == null) {interstitialAd.setAdUnitId(getString(R.string.interstitial_global_ad_unit_id)); }
        else {interstitialAd.setAdUnitId(GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1);}

        interstitialAd.setAdListener(new mAdListner());
        return interstitialAd;
    }

    // AdMob Full Ad Show
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise reload the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
           mInterstitialAd.show();
        } else {
            // When no ad is loaded yet, a new one is built and loaded rather than waiting.
            goToNextLevel();
        }
    }

    // AdMob Full Ad Load
    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("436C786898029765E924ED5F7215FF19").build();
        // mInterstitialAd must already be built; both callers create it just before this.
        mInterstitialAd.loadAd(adRequest);
    }

    // AdMob Full Ad reload
    private void goToNextLevel() {
        // Reload the ad to prepare for the next one.
        mInterstitialAd = newInterstitialAd();
        // Replaces the old ad object with a new one and starts its request.
        loadInterstitial();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Also runs right after onCreate, so the folder and default name are derived twice on
        // launch; later resumes pick up a changed folder preference for the next download path.
        PACKAGE_NAME = getPackageName();
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        gestisciFolder();
    }

    @Override
    public void onBackPressed() {
        // Lets the StartApp ad library handle the back press first; the default handling then
        // closes the screen.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

}
