package com.talbetia.draw_app2.API;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.talbetia.draw_app2.New_Global;

import java.io.InputStream;

/**
 * Picks an image with the system's picker and decodes it. Each instance registers for its own
 * result, so it must be made while the activity is created.
 */
public class Get_Image {
    public interface ActionListener {
        void result_no();
        void pre(Uri uri);
        void finished(Bitmap bitmap);
    }

    public ActionListener getActionListener;
    private final ContentResolver resolver;
    private final ActivityResultLauncher<String> launcher;

    public Get_Image(ComponentActivity activity) {
        resolver = activity.getContentResolver();
        launcher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        if (getActionListener == null) return;
                        if (uri == null) {
                            getActionListener.result_no();
                            return;
                        }
                        getActionListener.pre(uri);
                        Bitmap bmp = uri_to_bitmap(uri);
                        if (bmp == null) getActionListener.result_no();
                        else getActionListener.finished(rotate_by_exif(uri, bmp));
                    }
                });
    }

    public void select_image() {
        launcher.launch("image/*");
    }

    /**
     * Decodes mutable and subsampled by 2 first; an image that then fits the screen on both axes
     * is decoded again at full size. Returns null when the image can't be decoded.
     */
    private Bitmap uri_to_bitmap(Uri uri) {
        try {
            Bitmap bmp;
            try (InputStream ips = resolver.openInputStream(uri)) {
                bmp = BitmapFactory.decodeStream(ips, null, getBitmapOptions(2));
            }
            if (bmp != null && New_Global.screen_info.width > bmp.getWidth() && New_Global.screen_info.height > bmp.getHeight()) {
                bmp.recycle();
                try (InputStream ips = resolver.openInputStream(uri)) {
                    bmp = BitmapFactory.decodeStream(ips, null, getBitmapOptions(1));
                }
            }
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    private BitmapFactory.Options getBitmapOptions(int sample) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sample;
        opt.inMutable = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return opt;
    }

    /**
     * Turns the image upright by its EXIF orientation (API 24 and up); without one, or when it
     * can't be read, the image stays as decoded.
     */
    private Bitmap rotate_by_exif(Uri uri, Bitmap bmp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return bmp;
        int degrees;
        try (InputStream ips = resolver.openInputStream(uri)) {
            int orientation = new ExifInterface(ips).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return bmp;
        }
        if (degrees == 0) return bmp;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        bmp.recycle();
        return rotated.isMutable() ? rotated : rotated.copy(Bitmap.Config.ARGB_8888, true);
    }
}
