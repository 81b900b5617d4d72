/*
 * Home screen that prepares shared state in New_Global and launches the other screens. init_new
 * fills New_Global.screen_info and New_Global.settings, writing default settings first if none are
 * stored. It also wires three entry points. The create button opens a size dialog and starts
 * NewDrawActivity with mode 0 and a new Canvas_info. The load-image button starts NewDrawActivity
 * with mode 1. The project button opens LoadActivity. A banner ad is requested on create and
 * requested again on restart under a flag check.
 */
package com.talbetia.draw_app2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetia.draw_app2.API.Setting_help;
import com.talbetia.draw_app2.Dialog.Create_canvas_dialog;
import com.talbetia.draw_app2.Object.Canvas_info;
import com.talbetia.draw_app2.Object.Screen_Info;
import com.talbetia.draw_app2.Object.Settings;
import com.talbetia.mydraw_app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity
{
    private Context mContent;
    private AdView mAdView;
    /**
     * Set true only in onAdLoaded; onRestart reads it to decide whether to request another ad.
     */
    private boolean is_load = false;
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        init_new();
        init_ad();
    }
    private void init_ad()
    {
        // The completion callback is empty, and the ad request below is made at once without
        // waiting for it.
        MobileAds.initialize(this,new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override public void onAdOpened() {}
            @Override public void onAdLoaded() { is_load = true; }
            @Override public void onAdClosed() {}
            public void onAdLeftApplication() {}
            public void onAdFailedToLoad(int errorCode) { Log.e("TTT","AD ERROR " + String.valueOf( errorCode ) ); }
        });
    }
    private void init_new()
    {
        // Screen info and settings are placed in New_Global before any button can start a drawing
        // screen.
        mContent = this;
        New_Global.screen_info = new Screen_Info();
        New_Global.screen_info.get_info(this);
        New_Global.settings = new Settings();
        // Writing defaults only when nothing is stored, then always reading, leaves
        // New_Global.settings holding the stored values in both cases.
        if (!Setting_help.have_setting(this)) Setting_help.write_setting(this,New_Global.settings);
        Setting_help.read_setting(this,New_Global.settings);
        Button create_btn = findViewById(R.id.create_btn);
        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final Create_canvas_dialog dialog =  new Create_canvas_dialog(MainActivity.this);
                dialog.get_action = new Create_canvas_dialog.ActionListener() {
                    // Runs with the size picked in the dialog. A fresh Canvas_info replaces any
                    // earlier one, so a new canvas carries no size from a previous session.
                    @Override public void get_create(int create_w , int create_h)
                    {
                        New_Global.enter_mode = 0;
                        New_Global.canvas_info = new Canvas_info();
                        New_Global.canvas_info.create_w = create_w;
                        New_Global.canvas_info.create_h = create_h;
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NewDrawActivity.class);
                        startActivity(intent);
                    }
                };
                dialog.show();
            }
        });
        Button load_image_btn = findViewById(R.id.load_image_btn);
        load_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Mode 1 is set with no canvas size; New_Global.canvas_info keeps whatever it held
                // before.
                New_Global.enter_mode = 1;
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, NewDrawActivity.class);
                startActivity(intent);
            }
        });
        ImageButton project_select = findViewById(R.id.project_select);
        project_select.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: { v.setBackgroundColor(Color.GRAY); v.invalidate(); break; }
                    case MotionEvent.ACTION_UP:
                    {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, LoadActivity.class);
                        startActivity(intent);
                        v.setBackgroundColor(Color.TRANSPARENT); v.invalidate();
                        break;
                    }
                }
                // Returning false lets each event go on to the button's own touch handling after
                // the highlight and launch steps here.
                return false;
            }
        });
    }
    @Override protected void onRestart()
    {
        super.onRestart();
        // Asks again only while no ad has loaded on this screen and New_Global.is_load is true.
        if(!is_load && New_Global.is_load)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event (repeat count 0) finishes the activity; the event is still
        // passed to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
