package com.talbetia.draw_app2.API;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a picture to the gallery, as PNG for image_type 0 and JPEG for 1. The name gets a time
 * stamp, so each save makes a new image. Neither method recycles the bitmap.
 */
public class CapturePhotoUtils {
    /**
     * API 29 and up: a MediaStore row, written through the resolver. A failed write removes the
     * row. Returns the row's Uri as a string, or null.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description, int image_type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + Get_time.get_current_time());
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, image_type == 0 ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = cr.openOutputStream(uri)) {
                compress(source, outputStream, image_type);
            }
        } catch (Exception e) {
            if (uri != null) cr.delete(uri, null, null);
            return null;
        }
        return uri.toString();
    }

    /**
     * Below API 29: a file in the public Pictures folder, then a media scan.
     */
    public static void write_to_picture(Bitmap bmp, String name, Activity activity, int image_type) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name + Get_time.get_current_time() + (image_type == 1 ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            compress(bmp, out, image_type);
        } catch (Exception e) {
            Log.e("TTT", "can't write " + file, e);
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, null);
    }

    /** PNG is lossless; JPEG is written at 80. */
    private static void compress(Bitmap bmp, OutputStream out, int image_type) {
        if (image_type == 0) bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        else bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
    }
}
