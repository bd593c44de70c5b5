/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A banner: once an ad has loaded it shows as a plain solid bar. */
public class AdView extends View {
    private AdListener adListener = new AdListener() {};
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A destroyed banner can't be used again, so it loads nothing. */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) return;
        adRequest.load(getContext(), new AdRequest.Answer() {
            public void loaded() {
                // A solid color takes the place of the ad that the SDK would render, which is why
                // the tests look for a ColorDrawable.
                setBackgroundColor(Color.rgb(46, 125, 50));
                adListener.onAdLoaded();
            }
            public void failed(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** Drops the ad that is shown, for good. */
    public void destroy() {
        destroyed = true;
        setBackground(null);
    }

    /** This stand-in has no refresh timer, so pause and resume have nothing to stop or start. */
    public void pause() {
    }

    public void resume() {
    }
}
