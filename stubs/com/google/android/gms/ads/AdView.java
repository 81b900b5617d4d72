/* Stand-in for the ads library (com.google.android.gms.ads): it shows no ad and only lets the app's code run. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A blank banner: a load is reported as loaded on the next pass of the main loop. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
