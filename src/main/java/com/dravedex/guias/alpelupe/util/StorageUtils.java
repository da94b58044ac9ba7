/*
 * File and external-storage helpers, including reading an integer setting from the first line of a
 * config.txt file inside a DCIM album folder. The single private-constructed instance exists so
 * that the static reader can call the instance method readFirstLine.
 */
package com.dravedex.guias.alpelupe.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class StorageUtils
{
    public final static StorageUtils instance = new StorageUtils();

    private StorageUtils(){ }

    public final static void deleteFile(File path, String fileName) {
        File file = new File(path, fileName);
        // Does nothing when the file does not exist.
        if (file.exists()) {
            file.delete();
        }
    }

    public final static int readConfigInt() {
        // Stays 0 when the album folder cannot be created, config.txt is absent or empty, or its
        // first line is not an integer; a first line "3" gives 3, while " 3" gives 0 because
        // parseInt does not trim.
        int configValue = 0;
        File dir = getAlbumDir("Exploravia");
        if (dir != null) {
            String firstLine = instance.readFirstLine(dir, "config.txt");
            try {
                if (firstLine != null) {
                    configValue = Integer.parseInt(firstLine);
                }
            } catch (Exception ignored) {
            }
        }
        return configValue;
    }

    public final static File getAlbumDir(String albumName) {
        // The album folder sits in the public DCIM directory and is created on first use; null is
        // returned if it cannot be created.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
        if (!storageDir.exists()) {
            boolean mkdirs = storageDir.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }
        return storageDir;
    }

    public final static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, meaning storage is readable and
        // writable.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public final boolean isExternalStorageAvailable() {
        boolean retVal = false;
        String state = Environment.getExternalStorageState();
        // Also accepts "mounted_ro", the value of Environment.MEDIA_MOUNTED_READ_ONLY, so this is
        // true even when storage cannot be written.
        if ("mounted".equals(state) || "mounted_ro".equals(state)) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns null when the file is missing or empty, or when reading fails; the reader decodes
     * with the platform default charset.
     */
    public final String readFirstLine(File path, String fileName) {
        String ret = null;
        try {
            File file = new File(path, fileName);
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                ret = reader.readLine();
                reader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return ret;
    }
}
