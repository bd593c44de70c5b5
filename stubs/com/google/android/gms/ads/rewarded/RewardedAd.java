/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Context context;
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        adRequest.load(context, new AdRequest.Answer() {
            public void loaded() {
                callback.onRewardedAdLoaded();
            }
            public void failed(int errorCode) {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * The stand-in shows nothing full screen: it logs the unit, and once the caller has returned
     * the whole ad is watched.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        // The activity argument is ignored and onRewardedAdFailedToShow is never called, whereas
        // the SDK presents the ad in that activity.
        Log.i("Ads", "rewarded ad shown: " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {});
                callback.onRewardedAdClosed();
            }
        });
    }
}
