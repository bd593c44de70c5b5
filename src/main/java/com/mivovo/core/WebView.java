/*
 * Gives every WebView in the app the same set-up, whether it comes from the layout or is made for
 * a popup. Both constructors call init, which keeps the context for Sound, turns on JavaScript and
 * window opening, and installs a plain WebViewClient along with the app's WebChromeClient, built
 * on the same context.
 */
package com.mivovo.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

/**
 * The app's WebView. It loads no page itself: MainActivity loads the start page, and a popup gets
 * its page through the transport.
 */
public class WebView extends android.webkit.WebView {
    /**
     * Sound opens assets through this context.
     */
    Context context;

    /**
     * Used by WebChromeClient.onCreateWindow for a popup's WebView.
     */
    public WebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used when the activity_main layout is inflated.
     */
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        WebSettings settings = getSettings();
        // The android_admob and android_sound bridges need JavaScript. onCreateWindow is called
        // only when the page may open windows and multiple windows are supported.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // Pages and popups load inside the app rather than in a browser.
        setWebViewClient(new WebViewClient());
        // With no import for it, WebChromeClient here is com.mivovo.core.WebChromeClient from this
        // package, not the android.webkit class; MainActivityTest checks for it with instanceof.
        setWebChromeClient(new WebChromeClient(context));
    }
}
