/*
 * Builds the home screen. On creation it reads the download folder preference and computes free
 * and used space for internal storage and for one external volume, then fills text views and two
 * ring progress views with the results. Internal figures come from the two static StatFs helpers
 * on the data directory. The external volume is the "externalSdCard" entry from
 * CreativeExternalStorage, or else a path picked from the mount list and the app's external files
 * directories. Two floating buttons either swap in the browser fragment or open the preferences
 * activity, and afterwards the disclaimer dialog is shown while its preference flag is still set.
 */
package com.garvonia.allvideodownloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.CreativePreferences;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class HomeCreativeFragment extends Fragment {

    private SharedPreferences settings;
    /**
     * Set only in the fallback branch, when there is no "externalSdCard" entry; it is the volume
     * whose free and total space are then shown.
     */
    private File folderFile;
    private String folderString;
    ColorfulRingProgressView internalcprv,externalcprv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shivay_home, container, false);

        View buttonBrw = view.findViewById(R.id.fab_browser);
        View buttonSet = view.findViewById(R.id.fab_settings);
        TextView folderTextView = (TextView) view.findViewById(R.id.folder);

        TextView externalStd = (TextView) view.findViewById(R.id.textFreeInternalSpace);
        TextView freeMemoryInternal = (TextView) view.findViewById(R.id.internalSpace);
        internalcprv = (ColorfulRingProgressView) view.findViewById(R.id.progress1);

        TextView externalStorage = (TextView) view.findViewById(R.id.textFreeExternalSpace);
        TextView freeMemoryExternal = (TextView) view.findViewById(R.id.externalSpace);
        externalcprv = (ColorfulRingProgressView) view.findViewById(R.id.progress2);

        // mounts stays null below KitKat, which sends the fallback branch below to the primary
        // external storage directory.
        ArrayList<File> mounts = null;
        String fpath="";
        Map<String, File> externalLocations = CreativeExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");
        boolean isSDSupportedDevice = CreativeExternalStorage.isAvailable();
        try {

            // The loop keeps only the last directory's path, cut before "/Android", so
            // /storage/X/Android/data/app/files gives /storage/X. Any exception in this block is
            // only logged, leaving mounts and fpath as far as they got.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mounts = CreativeUtils.getMounts();
                File[] fs = getActivity().getExternalFilesDirs(null);
                for(File f:fs) {
                    String[] pathsegments = f.getPath().split("/Android");
                    fpath = pathsegments[0];
                }
            }

        } catch (Exception e) {
            Log.e("SD ","SD NOT FOUND");
        }
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //getting full free internal mmory
        double gBytesInternal = (int) getAvailableInternalMemorySize()/100.0;
        String textinternal = gBytesInternal + " Gb  ";

        //getting full internal memory
        double gBytesInternalTotal = getTotalInternalMemorySize();
        // freeRaw is the truncated free share in percent, and the ring shows its complement, so
        // 12.5 free of 50.0 total gives 25 and a ring at 75.
        int freeRaw = (int) (( getAvailableInternalMemorySize()*100.0/gBytesInternalTotal) );
        int freeInternal = 100-freeRaw;

        // Falls back to a folder under the primary external storage directory when no
        // downloadFolder preference is stored; here the value is only displayed.
        folderString=settings.getString("downloadFolder",Environment.getExternalStorageDirectory().
                getAbsolutePath()+ "/All HD Video Downloader");

        freeMemoryInternal.setText(textinternal+"\n("+freeRaw+"%)");
        internalcprv.setPercent(freeInternal);
        buttonBrw.setOnClickListener(new btnFabBrowserListner());
        buttonSet.setOnClickListener(new btnFabSettingListner());
        // An explicit external SD card entry takes priority; its views are made visible and filled
        // with the same arithmetic used for internal storage.
        if (externalSdCard!= null) {
            externalStd.setVisibility(View.VISIBLE);
            freeMemoryExternal.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);
            double getFreeSpaceSD = externalSdCard.getFreeSpace()/ 1.073741824E07;
            double getTotalSpaceSD = externalSdCard.getTotalSpace()/ 1.073741824E07;
            int freeSpace = (int) (( getFreeSpaceSD *100.0)/getTotalSpaceSD);
            int filledSpace = 100-freeSpace;
            externalcprv.setPercent(filledSpace);
            // Same truncate-then-divide formatting as the internal text, because (int) applies
            // before the division by 100.0.
            String textRemainingExt = (int) getFreeSpaceSD / 100.0 + " Gb ";
            String textForExterForInterVal = "\n("+freeSpace+"%)";
            freeMemoryExternal.setText(textRemainingExt + textForExterForInterVal);

        }else {
            if(isSDSupportedDevice)
            {
                externalStd.setVisibility(View.VISIBLE);
                freeMemoryExternal.setVisibility(View.VISIBLE);
                externalcprv.setVisibility(View.VISIBLE);
                // With at least two mounts, the path derived from the app's external files
                // directories is used; otherwise the primary external storage directory is used.
                if (mounts != null && mounts.size() >= 2) {
                    folderFile = new File(fpath);
                }
                else
                {

                    String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    folderFile = new File(externalStoragePath);
                }


                double getFreeSpaceSD = folderFile.getFreeSpace()/ 1.073741824E07;
                double getTotalSpaceSD = folderFile.getTotalSpace()/ 1.073741824E07;

                //External Storage is not SD Card and not available
                if(getTotalSpaceSD == 0 && getFreeSpaceSD == 0)
                {
                    freeMemoryExternal.setText("No SD Card available");
                }
                else {
                    int freeSpace = (int) ((getFreeSpaceSD * 100.0) / getTotalSpaceSD);
                    int filledSpace = 100 - freeSpace;
                    externalcprv.setPercent(filledSpace);
                    String textRemainingExt = (int) getFreeSpaceSD / 100.0 + " Gb ";
                    String textForExterForInterVal = "\n(" + freeSpace + "%)";
                    freeMemoryExternal.setText(textRemainingExt + textForExterForInterVal);
                }
            }
        }

        folderTextView.setText(folderString);

        controllaVisita();
        return view;
    }

    /**
     * Both helpers return values on the scale that onCreateView formats. Block size and count are
     * held in long, so their product does not wrap at int range before the division.
     */
    public static double getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1.073741824E07;
    }

    public static double getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / 1.073741824E07;
    }

    /**
     * Shows the full disclaimer while disclaimerFull is true, which is also the default when the
     * key is missing, and passes the dialog helper an editor for the same preferences.
     */
    private void controllaVisita() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = sp.edit();
        boolean disclaimerFull = sp.getBoolean("disclaimerFull", true);
        if (disclaimerFull) {
            CreativeUtils.alertboxDisclaimerFull(getActivity(),edit);
        }
    }

    /**
     * Replaces whatever is in R.id.container with a new browser fragment tagged "BROWSER"; no
     * back-stack entry is recorded for this transaction.
     */
    class btnFabBrowserListner implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;

            fragmentManager = getFragmentManager();

            fragmentTransaction= fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.container,new BrowserCreativeFragment(),"BROWSER");
            fragmentTransaction.commit();
        }
    }

    /**
     * Opens the preferences screen as a separate activity, without replacing this fragment.
     */
    class btnFabSettingListner implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Intent i =new Intent(getActivity(),CreativePreferences.class);
            startActivity(i);
        }
    }
}
