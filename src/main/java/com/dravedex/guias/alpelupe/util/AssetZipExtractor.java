/*
 * Unpacks a zip archive bundled in the app's assets into the app's private internal storage,
 * writing each entry as a file named by the entry's name. It reads the asset through the
 * application-wide context held in MyApplication, so that context must be set before this runs.
 * Any IOException is printed and swallowed, so callers get no signal that extraction stopped.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetZipExtractor
{
    public static void extractZipFromAssets(String zipFileName) {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try {
            Context context = MyApplication.context;
            // openFd only opens assets stored uncompressed in the package; for a compressed asset
            // it throws, and control goes to the catch below.
            FileInputStream fis = context.getAssets().openFd(zipFileName).createInputStream();
            zis = new ZipInputStream(fis);

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are used as flat file names in the private files directory, and
                // MODE_PRIVATE overwrites an existing file of the same name.
                fos = context.openFileOutput(entry.getName(), Context.MODE_PRIVATE);
                int bytesRead;
                // read returns -1 at the end of the current entry, ending this inner loop; the
                // same 1024-byte buffer is reused for every entry.
                while ((bytesRead = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                zis.closeEntry();
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
