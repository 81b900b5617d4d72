/* Stand-in for the ads library (com.google.android.gms.ads): it shows no ad and only lets the app's code run. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
}
