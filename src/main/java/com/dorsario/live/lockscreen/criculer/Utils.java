/*
 * Copies the content behind a Uri into one fixed file in the app's cache directory, in 8 KB
 * chunks, so callers that need a File can work with picked content.
 */
package com.dorsario.live.lockscreen.criculer;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies what the Uri holds into a file of the app's own, or returns null when it can't be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null)
                return null;
            // Every call writes to this same file name, so each call overwrites the file that an
            // earlier call returned.
            File file = new File(context.getCacheDir(), "picked_image");
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and writing just the bytes read keeps a short
            // last chunk from adding stale buffer bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing sits in finally so it runs on success and on failure alike; a close that
            // throws is swallowed so it cannot replace the value returned.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
