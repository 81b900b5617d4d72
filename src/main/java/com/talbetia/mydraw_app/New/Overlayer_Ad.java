package com.talbetia.mydraw_app.New;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A full-screen ad. With set_listener true when it is made, it shows itself once it has loaded;
 * otherwise the caller sets its own listener on mInterstitialAd and shows it.
 */
public class Overlayer_Ad {
    public static boolean set_listener = false;
    public boolean is_load = false;
    public InterstitialAd mInterstitialAd;

    public Overlayer_Ad(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        if (set_listener) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    is_load = true;
                    show();
                }
            });
        }
    }

    public void load() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
