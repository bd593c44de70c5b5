/*
 * Starts MainActivity through the launcher intent declared in the manifest and checks its set-up.
 * It expects the start page loaded from assets, both JavaScript bridges attached, JavaScript
 * enabled, the app's WebChromeClient installed and the immersive full-screen flags set. It also
 * checks that a back key press handled by the activity finishes it.
 */
package com.mivovo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Started as Android starts it: the manifest's launcher intent, then create, start, resume and focus.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true).get();

    @Test
    public void startLoadsThePageWithBothBridges() {
        // Confirms that the launcher intent names MainActivity, so setup runs the activity that
        // Android would start from the home screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        WebView webView = activity.findViewById(R.id.WebView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        assertNotNull(shadow.getJavascriptInterface("android_sound"));
        assertNotNull(shadow.getJavascriptInterface("android_admob"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getWebChromeClient() instanceof WebChromeClient);
        // The flags must be equal as a whole, so any extra flag or any missing one fails:
        // fullscreen, sticky immersive and hidden navigation.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags);
    }

    @Test
    public void keysTheWebViewLeavesReachTheActivity() {
        // Both the down and the up half of the back press must report handled, and together they
        // leave the activity finishing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
