/*
 * Tests the android_admob bridge that MainActivity gives the page, together with the banner and
 * its toggle button, under Robolectric against the stubbed ads SDK. Each test builds a new
 * activity in start and idles the main looper so the first banner load can finish. It then calls
 * bridge methods directly and checks view visibility, log lines and the last javascript: URL the
 * WebView loaded. Banner loads are counted by a message logged under the Marlo tag, and
 * interstitial and rewarded shows by lines the stubs log under the Ads tag.
 */
package com.mivovo.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.mivovo.core.MainActivity;
import com.mivovo.core.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsFragmentTest {
    MainActivity activity;
    ShadowWebView webView;
    AdsFragment.AdMobJS admob;
    AdView adView;
    /**
     * The main looper runs posted work, such as the ad load answers that AdRequest.load posts,
     * only on idle or runOneTask, so each test chooses how far the callbacks get.
     */
    ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.WebView));
        admob = (AdsFragment.AdMobJS) webView.getJavascriptInterface("android_admob");
        adView = activity.findViewById(R.id.adView);
        // The banner's first load answers through a posted task, so idling here completes it;
        // bannerShowsAndHidesFromThePage relies on starting from exactly one counted load.
        looper.idle();
    }

    /**
     * Counts entries under tag whose message equals message exactly. Lines with the same tag but
     * other text are ignored, and ShadowLog gathers every Log call made during the test.
     */
    private int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) count++;
        }
        return count;
    }

    private int loads() {
        return logged("Marlo", "Code to be executed when an ad finishes loading");
    }

    @Test
    public void bannerShowsAndHidesFromThePage() {
        assertEquals(1, loads());
        // The check follows with no idle, so hiding has already taken effect when hideBanner
        // returns.
        admob.hideBanner();
        assertEquals(View.GONE, adView.getVisibility());

        // Showing requests a new ad, and its answer only runs on idle; after that the loaded
        // background is a ColorDrawable and the load count goes from 1 to 2.
        admob.showBanner();
        looper.idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getBackground() instanceof ColorDrawable);
        assertEquals(2, loads());
    }

    @Test
    public void closeButtonHidesAndShowsTheBanner() {
        ToggleButton close = activity.findViewById(R.id.BannerCloseButton);
        assertEquals("Close", close.getText().toString());
        // The first click hides the banner and changes the label from Close to Show. The second
        // click shows it again and loads a fresh ad, which is again the second counted load.
        close.performClick();
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals("Show", close.getText().toString());

        close.performClick();
        looper.idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(adView.getBackground() instanceof ColorDrawable);
        assertEquals(2, loads());
    }

    @Test
    public void interstitialShowsTheUnitOfItsIndex() {
        String[] units = activity.getResources().getStringArray(R.array.interstitial_ad_unit_id);
        admob.interstitial(0);
        looper.idle();
        // Index 0 must show units[0] only: the Ads log holds one line for it and none for units[1]
        // until index 1 is asked for.
        assertEquals(1, logged("Ads", "interstitial shown: " + units[0]));
        assertEquals(0, logged("Ads", "interstitial shown: " + units[1]));
        admob.interstitial(1);
        looper.idle();
        assertEquals(1, logged("Ads", "interstitial shown: " + units[1]));

        // An index equal to units.length reaches the array lookup, and the
        // ArrayIndexOutOfBoundsException comes back to the caller.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> admob.interstitial(units.length));
    }

    @Test
    public void rewardLoadsShowsAndReportsTheReward() {
        admob.reward();
        // runOneTask runs only the posted load answer. At that point the page has been sent the
        // onload callback and show has logged the unit, but the rewarded sequence posted by show
        // has not yet run.
        looper.runOneTask();
        assertEquals("javascript:if(typeof android_admob_reward_onload=='function'){android_admob_reward_onload();}",
                webView.getLastLoadedUrl());
        assertEquals(1, logged("Ads", "rewarded ad shown: " + activity.getString(R.string.reward_ad_unit_id)));
        // After idle, the opened, earned and closed callbacks have all run, and the last thing the
        // page received is android_admob_reward(true).
        looper.idle();
        assertEquals("javascript:if(typeof android_admob_reward=='function'){android_admob_reward(true);}",
                webView.getLastLoadedUrl());
    }

    @Test
    public void rewardWithoutNetworkCallsTheErrorCallback() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, AdRequest.load fails with its network-error code, and the
        // bridge reports this to the page through the onerror callback.
        shadowOf(manager).setActiveNetworkInfo(null);
        admob.reward();
        looper.idle();
        assertEquals("javascript:if(typeof android_admob_reward_onerror=='function'){android_admob_reward_onerror();}",
                webView.getLastLoadedUrl());
    }
}
