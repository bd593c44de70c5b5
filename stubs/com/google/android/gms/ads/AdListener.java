/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdLeftApplication() {}
    public void onAdClosed() {}
}
