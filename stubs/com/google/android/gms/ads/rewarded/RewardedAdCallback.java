/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {}
    public void onRewardedAdClosed() {}
    public abstract void onUserEarnedReward(RewardItem reward);
    public void onRewardedAdFailedToShow(int errorCode) {}
}
