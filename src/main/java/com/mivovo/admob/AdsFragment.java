/*
 * Hosts the banner layout and connects ads to the page. onCreateView inflates the banner, starts
 * Ads with it and binds a toggle button that hides or shows the banner. onActivityCreated runs
 * afterwards: it finds the activity's WebView, hands it to Ads and exposes AdMobJS to JavaScript
 * as android_admob. Page scripts then call android_admob.showBanner(), hideBanner(),
 * interstitial(i) and reward().
 */
package com.mivovo.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.mivovo.core.WebView;

public class AdsFragment extends Fragment {
    AdView adView;
    ToggleButton bannerCloseButton;
    Context context;
    Activity activity;
    WebView webView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner, container, false);
        // Inside an activity, getContext() returns that host activity, which Ads.init requires
        // because it casts the context to Activity.
        Ads.init(getContext(), view.findViewById(R.id.adView));

        bannerCloseButton = view.findViewById(R.id.BannerCloseButton);
        bannerCloseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the banner is closed: the view is paused and hidden. Unchecking
                // it loads a new ad.
                if (isChecked) {
                    Ads.Banner.hide();
                } else {
                    Ads.Banner.show();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        activity = getActivity();
        // The WebView belongs to the activity's layout, not this fragment's, so it is looked up
        // through the activity.
        webView = activity.findViewById(R.id.WebView);
        // Reward callbacks report to the page through Ads.webView, so this must be set before a
        // rewarded ad loads.
        Ads.webView = webView;

        webView.addJavascriptInterface(new AdMobJS(), "android_admob");
    }

    public class AdMobJS {
        AdMobJS() {}

        @JavascriptInterface
        public void showBanner() {
            Ads.Banner.show();
        }

        @JavascriptInterface
        public void hideBanner() {
            Ads.Banner.hide();
        }

        @JavascriptInterface
        public void interstitial(int i) {
            // i indexes the interstitial unit id array; a value outside it throws inside this
            // bridge call.
            Ads.Interstitial.open(i);
        }

        @JavascriptInterface
        public void reward() {Ads.Reward.load();}
    }
}
