package com.garvonia.allvideodownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage volumes the home screen measures: "sdCard" is the primary external storage and
 * "externalSdCard", present only when a second volume is mounted, the removable card.
 */
public class CreativeExternalStorage {

    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    public static boolean isAvailable() {
        return CreativeUtils.isExternalStorageAvailable();
    }

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<String, File>();
        ArrayList<File> mounts = CreativeUtils.getMounts();
        locations.put(SD_CARD, mounts.get(0));
        if (mounts.size() > 1) {
            locations.put(EXTERNAL_SD_CARD, mounts.get(1));
        }
        return locations;
    }
}
