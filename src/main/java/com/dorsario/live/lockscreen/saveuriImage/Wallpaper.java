/*
 * Copies a drawable resource into the shared image store as a full-quality JPEG named after the
 * resource, so it can be reached through a content Uri.
 */
package com.dorsario.live.lockscreen.saveuriImage;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class Wallpaper {

    /**
     * Saves the wallpaper drawable among the phone's images and returns its content Uri, or null when saving fails.
     */
    public static Uri getSavedUri(Context context, int drawableId) {
        OutputStream outputStream = null;
        Uri uri = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            ContentValues values = new ContentValues();
            // The name is the resource's entry name with ".jpg" added.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, context.getResources().getResourceEntryName(drawableId) + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Creates the image's entry before any bytes exist; null means the entry could not be
            // made.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return null;
            outputStream = context.getContentResolver().openOutputStream(uri);
            // A missing stream or failed compression is turned into an exception so it takes the
            // cleanup path. If decoding gave no bitmap, the call here throws and is handled the
            // same way.
            if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
                throw new IOException("the wallpaper could not be written to " + uri);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null)   // leave no empty image among the phone's pictures
                context.getContentResolver().delete(uri, null, null);
            return null;
        } finally {
            // Runs after the return value is chosen, so the stream is closed on both success and
            // failure; errors from closing are ignored.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
