/*
 * Wraps the Google Mobile Ads SDK for one activity. init stores the activity context, starts the
 * SDK, and prepares three kinds of ad: a banner, one interstitial per ad unit id from resources,
 * and the rewarded-ad callbacks. All state is static and shared, so init must run before any
 * Banner, Interstitial or Reward call. webView must also be assigned before a rewarded ad reports
 * back to the page. Each load, show or hide is posted through runOnUiThread, because the callers
 * include JavaScript interface methods that WebView runs off the main thread.
 */
package com.mivovo.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mivovo.core.WebView;

public class Ads {

    /**
     * Set by init. It must be an Activity, because init casts it to one.
     */
    public static Context context;
    /**
     * Assigned from outside this class. The Reward callbacks evaluate scripts on it, so it must be
     * set before a rewarded ad finishes loading.
     */
    public static WebView webView;
    public static Activity activity;

    public static void init(Context context, AdView adView) {
        Ads.context = context;
        // A non-Activity context, such as the application context, makes this cast throw
        // ClassCastException.
        activity = (Activity) Ads.context;
        MobileAds.initialize(context);
        // Order matters here. activity is already set, which Banner.show needs, and Banner.init
        // must come before bannerListener, which dereferences Banner.adView.
        Banner.init(adView);
        bannerListener();
        Interstitial.init();
        Reward.init();
    }
    static void bannerListener() {
        // The listener only logs each banner event; a failed load also logs its integer error code
        // as a separate entry.
        Banner.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Marlo", "Code to be executed when an ad finishes loading");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Marlo", "Code to be executed when an ad request fails");
                Log.d("Marlo", String.valueOf(errorCode));
            }
            @Override
            public void onAdOpened() {
                Log.d("Marlo", "Code to be executed when an ad opens an overlay that covers the screen");
            }
            @Override
            public void onAdClicked() {
                Log.d("Marlo", "Code to be executed when the user clicks on an ad");
            }
            @Override
            public void onAdLeftApplication() {
                Log.d("Marlo", "Code to be executed when the user has left the app");
            }
            @Override
            public void onAdClosed() {
                Log.d("Marlo", "Code to be executed when the user is about to return to the app after tapping on an ad");
            }
        });
    }
    public static class Banner {
        public static AdView adView;
        public static AdRequest adRequest;

        public static void init(AdView adView) {
            Banner.adView = adView;
            // One request is built here and reused by every later show, so each reload uses the
            // same request settings.
            Banner.adRequest = new AdRequest.Builder().build();
            Banner.show();
        }
        public static void show() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // resume undoes the pause made by hide before a fresh ad is requested.
                    adView.resume();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
        public static void hide() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    adView.pause();
                    // GONE rather than INVISIBLE also gives up the banner's layout space.
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }
    public static class Interstitial {
        /**
         * Built in the same order as the interstitial_ad_unit_id string array, so index i picks
         * the i-th unit id.
         */
        public static InterstitialAdClass[] interstitialAd;
        static String[] adIdArray;
        public static void init() {
            adIdArray = context.getResources().getStringArray(R.array.interstitial_ad_unit_id);
            interstitialAd = new InterstitialAdClass[adIdArray.length];
            for (int i = 0; i < adIdArray.length; i++) {
                interstitialAd[i] = new InterstitialAdClass(adIdArray[i]);
            }
        }
        /**
         * i must be from 0 to the array length minus one, or ArrayIndexOutOfBoundsException is
         * thrown. Opening only starts a load; the ad appears when the load completes.
         */
        public static void open(int i) {
            interstitialAd[i].load();
        }
    }
    private static class InterstitialAdClass {
        private InterstitialAd interstitialAd;
        public InterstitialAdClass(String adUnitId) {
            // Each instance owns one InterstitialAd bound to one unit id. Its listener shows the
            // ad as soon as it loads, so load acts as open.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) { }
                @Override
                public void onAdOpened() { }
                @Override
                public void onAdClicked() { }
                @Override
                public void onAdLeftApplication() { }
                @Override
                public void onAdClosed() { }
            });
        }
        public void load() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }
    public static class Reward {

        /**
         * Replaced on every load, so a load callback always shows the most recently created
         * rewarded ad.
         */
        private static RewardedAd rewardedAd;
        /**
         * Set when the user earns the reward and reset after the close is reported, so each ad
         * reports only its own outcome.
         */
        static boolean isRewardComplete;
        static RewardedAdLoadCallback adLoadCallback;
        static RewardedAdCallback adCallback;
        /**
         * Names of page functions. Each generated script checks typeof name == 'function', so a
         * page that does not define one is left untouched.
         */
        static String jsRewardCallback = "android_admob_reward";
        static String jsLoadCallback = "android_admob_reward_onload";
        static String jsErrorCallback = "android_admob_reward_onerror";

        public static void init() {
            adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // The page is told first, then the ad is shown with adCallback, so init must
                    // have built both callbacks before load is called.
                    webView.loadUrl("javascript:if(typeof " + jsLoadCallback + "=='function'){" + jsLoadCallback + "();}");
                    rewardedAd.show(activity, adCallback);
                }
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    webView.loadUrl("javascript:if(typeof " + jsErrorCallback + "=='function'){" + jsErrorCallback + "();}");
                }
            };
            adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {}

                @Override
                public void onRewardedAdClosed() {webView.loadUrl("javascript:if(typeof " + jsRewardCallback + "=='function'){" + jsRewardCallback + "("+ isRewardComplete +");}"); isRewardComplete = false;}

                @Override
                public void onUserEarnedReward(RewardItem reward) {isRewardComplete = true;}

                @Override
                public void onRewardedAdFailedToShow(int errorCode) { }
            };
        }
        public static void load() {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A new RewardedAd is created on each load with the unit id from string
                    // resources; its load result goes to adLoadCallback, which shows it.
                    rewardedAd = new RewardedAd(context,
                            context.getString(R.string.reward_ad_unit_id));
                    rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback );
                }
            });
        }
    }
}
