/*
 * Reads a whole file from the app's private internal storage into a String, using the
 * application-wide context from MyApplication. Missing or unreadable files are logged, and the
 * result is whatever was read before the failure, which is an empty string if nothing was read.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InternalFileReader {
    public static String readInternalFile(String filename) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        FileInputStream fIn = null;
        Context context = MyApplication.context;
        try {
            fIn = context.openFileInput( filename );

            byte[] buffer = new byte[1024];
            int size = 0;
            while( (size = fIn.read( buffer ) ) != -1 )
            {
                // The bytes are decoded once at the end, so no character is split between chunks.
                data.write( buffer, 0, size );
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // toString decodes the collected bytes with the platform default charset.
        return data.toString();
    }
}
