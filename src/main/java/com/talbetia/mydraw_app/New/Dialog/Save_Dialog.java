/*
 * Shows a dialog where the user names the layered drawing, picks PNG or JPG and chooses whether it
 * keeps transparency, then flattens every visible layer into one bitmap and writes it to the
 * shared Pictures collection. On Android Q and later the image goes through MediaStore; on older
 * versions it is written as a file and handed to the media scanner. Saving only proceeds once the
 * interstitial ad held in the static overlayer_ad reports is_load, and a successful save then
 * shows that ad. The last file name and the chosen format live in static state, so they carry over
 * to the next dialog.
 */
package com.talbetia.mydraw_app.New.Dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.talbetia.mydraw_app.Global_Info;
import com.talbetia.mydraw_app.New.Layer;
import com.talbetia.mydraw_app.New.Layer_Manager;
import com.talbetia.mydraw_app.New.Overlayer_Ad;
import com.talbetia.mydraw_app.R;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Save_Dialog {
    private Dialog mDialog;
    private Context mContext;
    private Button ok_btn;
    private Spinner spinner;
    private EditText file_edit;
    private CheckBox ch;
    /**
     * Static, so the name typed in one dialog pre-fills the next one; it starts as "Image".
     */
    private static String previous_string="Image";
    /**
     * Shared by every instance and created only on first construction, so the ad listener below is
     * registered once and keeps the context and textView of that first dialog.
     */
    public static Overlayer_Ad overlayer_ad;
    private TextView textView;
    private boolean is_creater=false;

    public Save_Dialog(Context context) {
        mContext = context;
        Overlayer_Ad.set_listener=false;
        // Later dialogs reuse the existing ad and its loaded state instead of loading again.
        if(overlayer_ad==null)
        {
            overlayer_ad = new Overlayer_Ad(mContext);
            overlayer_ad.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onAdClosed() {
                    // refresh the interstitial ad
                    overlayer_ad.load();
                    // The success toast comes from here, so it appears only after the ad shown by
                    // a successful save is closed.
                    Toast.makeText(mContext,"Save Succeful",Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    // Marks the ad ready, which is what allows the OK button to save, and switches
                    // the info text to the ready message.
                    overlayer_ad.is_load=true;
                    textView.setText(mContext.getResources().getString(R.string.save_info2));
                }
            });
            // With is_creater false, the ad is requested now; otherwise the ad gate is opened
            // without loading.
            if(!is_creater)
            {
                overlayer_ad.load();
            }
            else
            {
                overlayer_ad.is_load=true;
            }

        }
        mDialog = new Dialog(mContext, R.style.MyDialog);
        mDialog.setContentView(R.layout.save_layout);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        spinner = mDialog.findViewById(R.id.type_spinner);
        file_edit = mDialog.findViewById(R.id.file_name);
        textView = mDialog.findViewById(R.id.ad_info);
        // Covers an ad that already loaded for an earlier dialog, since onAdLoaded will not fire
        // again for it.
        if(overlayer_ad.is_load)
        {
            textView.setText(mContext.getResources().getString(R.string.save_info2));
        }
        ch = mDialog.findViewById(R.id.trasparent);
        file_edit.setText(previous_string);
        // Spinner position 0 is PNG and 1 is JPG; the save code reads the position back from
        // Global_Info.image_type.
        List<String> list = new ArrayList<String>();
        list.add("PNG");
        list.add("JPG");
        ok_btn = mDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s=file_edit.getText()+"";
                // An empty name, or an ad that has not loaded yet, makes the click do nothing and
                // leaves the dialog open.
                if(s.length()!=0 )
                {
                    if(overlayer_ad.is_load)
                    {
                        // Stops a tap outside from cancelling the dialog while the image is
                        // written; both branches turn it back on before dismissing.
                        mDialog.setCanceledOnTouchOutside(false);
                        previous_string=""+s;
                        boolean saved;
                        if(!ch.isChecked())
                        {
                            saved = write_image_to_galley(s,false);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.dismiss();
                        }
                        else {
                            saved = write_image_to_galley(s,true);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.dismiss();
                        }
                        // onAdClosed shows the success toast, so it appears only after the ad is
                        // closed. A failed write shows no ad and says so at once.
                        if(!saved) Toast.makeText(mContext,"Save failed",Toast.LENGTH_SHORT).show();
                        else if(!is_creater) overlayer_ad.show();
                    }
                }
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.spinner_item,list);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Global_Info.image_type=i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Restores the format picked last time, since image_type is static and outlives the
        // dialog.
        spinner.setSelection(Global_Info.image_type);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean check(String filename)
    {
        boolean check=false;
        String[] selectionArgs = new String[]{
                "%" +"Pictures" + "%",
                "%"+filename+"%"
        };
        String[] projection = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.RELATIVE_PATH

        };
        ContentResolver contentResolver=mContext.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.RELATIVE_PATH + " like ?" + " and " + MediaStore.Images.Media.DISPLAY_NAME + " like ?",
                selectionArgs,
                null
        );
        // Any matching row counts, so a name such as "Image" also matches "Image2" or an earlier
        // timestamped save.
        if(cursor.getCount()>0) check = true;
        return check;
    }

    public void show() {
        mDialog.show();
    }


    /**
     * Returns false when the image could not be written.
     */
    private boolean write_image_to_galley(String filename,boolean transparent)
    {
        boolean saved = true;
        Bitmap bitmap= Bitmap.createBitmap(Global_Info.create_w,Global_Info.create_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // Opaque saves start from a white base; transparent saves keep the ARGB_8888 bitmap's
        // initial transparent pixels.
        if(!transparent)
        canvas.drawColor(Color.WHITE);
        // Layers are drawn in list order, so index 0 ends up at the bottom and later layers are
        // composited over it.
        for(int i=0;i<Layer_Manager.layers.size();i++)
        {
            Layer layer=Layer_Manager.layers.get(i);
            // Layer.index is pointed at the layer being drawn and reset to
            // Layer_Manager.current_index after the loop.
            Layer.index=i;
            if(layer.visible) {
                PorterDuffXfermode xfermode=null;
                // Mode 0, or any value outside 1 to 6, leaves xfermode null, which draws with the
                // default source-over blending.
                if(layer.blend_mode!=0)
                {
                    if (layer.blend_mode==1) xfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    else if (layer.blend_mode==2) xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
                    else if (layer.blend_mode==3) xfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
                    else if (layer.blend_mode==4) xfermode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
                    else if (layer.blend_mode==5) xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
                    else if (layer.blend_mode==6) xfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
                }
                // The same Paint is reused, so alpha and xfermode must be set for every layer to
                // avoid carrying the previous layer's settings.
                paint.setAlpha(layer.alpha);
                paint.setXfermode(xfermode);
                if(layer.undo_count!=0)
                {
                    // With undo history present the layer's composed bitmap is fetched and
                    // recycled right after drawing; layer.img is drawn as is and never recycled
                    // here.
                    Bitmap bitmap1 = layer.get_real_bitmap();
                    canvas.drawBitmap(bitmap1, 0, 0, paint);
                    bitmap1.recycle();
                }
                else
                {
                    canvas.drawBitmap(layer.img, 0, 0, paint);
                }
            }
        }
        Layer.index=Layer_Manager.current_index;
        if(!transparent)
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
        {
            Uri uri=null;
            String title= filename+"";
            String name;
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            // The display name is the typed title followed by the yyyy_MM_dd_HH_mm_ss timestamp,
            // so repeated saves with the same title still get different names.
            name = title + df.format(date);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE,title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME,name);
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            // The MIME type uses the same image_type test as the compress call below, so the
            // entry's type matches its bytes.
            if(Global_Info.image_type==0) values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            else  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN,System.currentTimeMillis());
            ContentResolver contentResolver = mContext.getContentResolver();
            try{
                // The row is inserted first so that it has a URI to stream into.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                String stringUrl = String.valueOf(uri);
                if(bitmap==null){
                    contentResolver.delete(uri,null,null);
                    uri=null;
                }
                else{
                    OutputStream outputStream = contentResolver.openOutputStream(uri);
                    try{
                        if(Global_Info.image_type==0) bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
                        else  bitmap.compress(Bitmap.CompressFormat.JPEG,80,outputStream);
                    }
                    finally {
                        // The stream is closed in finally, so it is released even when compress
                        // throws.
                        outputStream.close();
                    }}
            }
            catch (Exception e){
                // On any failure, the row inserted above is deleted so the gallery is not left
                // with an empty entry.
                saved = false;
                if(uri!=null){
                    contentResolver.delete(uri,null,null);
                    uri=null;
                }}
            if(uri!=null){
                String stringUrl = uri.toString();
            }
        }
        else{
            // Before Q the file goes straight into the public Pictures directory, which is created
            // if it does not exist yet.
            String myDir= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File file = new File (myDir);
            if (!file.exists()) {
                file.mkdir();
            }
            String name;
            String ext;
            // Only type 1 gets ".jpg"; every other value gets ".png", which matches the compress
            // choice below for both spinner positions.
            if(Global_Info.image_type==1) ext=".jpg";
            else  ext=".png";
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            name = filename+df.format(date)+ext;
            File f1 = new File(file,name);
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(f1);
                if(Global_Info.image_type==0) bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
                else  bitmap.compress(Bitmap.CompressFormat.JPEG,80,fOut);
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TTT",""+e.getMessage());
                saved = false;
            }
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            MediaScannerConnection.scanFile(mContext,
                    new String[]{f1.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
        }

        // The composited bitmap is freed once it has been written on either path.
        bitmap.recycle();
        return saved;
    }
}
