/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(context, new AdRequest.Answer() {
            public void loaded() {
                adListener.onAdLoaded();
            }
            public void failed(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** The stand-in shows nothing full screen: it logs the unit, then opens and closes. */
    public void show() {
        // This shows even when nothing has loaded, whereas the SDK's show does nothing until an ad
        // has loaded.
        Log.i("Ads", "interstitial shown: " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
