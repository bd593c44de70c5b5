/*
 * Holds the context, activity and WebView as statics for other classes; init must run before
 * Sound.init, which reads webView.
 */
package com.mivovo.core;

import android.app.Activity;
import android.content.Context;

public class App {
    public static Context context;
    public static Activity activity;
    public static WebView webView;

    public static void init(Context context, WebView webView) {
        App.webView = webView;
        App.context = context;
        activity = (Activity)context;
    }
}
