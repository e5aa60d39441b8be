package filemanager;

import android.content.BroadcastReceiver;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class sdmanager {

    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;
    private static List<String> fileList = new ArrayList<String>();


    private BroadcastReceiver mExternalStorageReceiver;

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount reports unavailable.
     */
    public static boolean sdAvailable() {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * A missing folder is created under the external storage root; false only when mkdirs fails.
     */
    public static boolean existDirectory(String path) {
        boolean exists;
        File folder = new File(Environment.getExternalStorageDirectory(),
                path);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.e("SDManager: ", "Problem creating folder");
                exists = false;
            } else {
                exists = true;
            }
        } else {
            exists = true;
        }
        return exists;
    }

    /**
     * Returns null if storage is unmounted, the folder cannot be created, or it is empty;
     * otherwise entry names, not paths.
     */
    public static List<String> listDir(String path) {
        List<String> myFile = null;
        if (sdAvailable()) {
            if (existDirectory(path)) {
                File folder = new File(Environment.getExternalStorageDirectory(),
                        path);

                File[] listFile = folder.listFiles();


                fileList.clear();
                if (listFile != null && listFile.length != 0) {
                    for (File file : listFile
                            ) {
                        fileList.add(file.getName());
                    }

                    // A copy, so the next call's clear and refill leave a list a caller holds alone.
                    myFile = new ArrayList<String>(fileList);
                }

            }
        }
        return myFile;
    }


}
