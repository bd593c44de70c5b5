/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A banner: once an ad has loaded it shows as a plain solid bar. */
public class AdView extends View {
    private AdListener adListener = new AdListener() {};

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.load(getContext(), new AdRequest.Answer() {
            public void loaded() {
                setBackgroundColor(Color.rgb(46, 125, 50));
                adListener.onAdLoaded();
            }
            public void failed(int errorCode) {
                adListener.onAdFailedToLoad(errorCode);
            }
        });
    }

    /** Drops the ad that is shown. */
    public void destroy() {
        setBackground(null);
    }
}
