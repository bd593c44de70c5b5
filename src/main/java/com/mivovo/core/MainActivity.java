/*
 * Runs the app as a full-screen WebView page loaded from assets. onCreate publishes the activity
 * and WebView through App, starts the sound bridge and loads index.html. The lifecycle callbacks
 * pause and resume the WebView and the sounds together. onActivityResult completes the file
 * chooser that WebChromeClient opened. It reads the shared mUploadMessage, mCameraPhotoPath and
 * size fields and hands the picked or photographed image URIs back to the page.
 */
package com.mivovo.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.WebView);
        // App.init must come first, because Sound.init reads App.webView.
        App.init(this, webView);
        Sound.init();
        webView.loadUrl("file:///android_asset/index.html");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This check runs on every focus change, so when the fullscreen resource is true,
        // immersive mode is set again each time the window regains focus.
        if (getResources().getBoolean(R.bool.fullscreen)) {
            hideNavBar();
        }
    }

    private void hideNavBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        Sound.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        Sound.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Answers the file chooser opened by WebChromeClient. Only INPUT_FILE_REQUEST_CODE with a
     * pending callback is handled here; anything else goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode != WebChromeClient.INPUT_FILE_REQUEST_CODE || WebChromeClient.mUploadMessage == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            // mCameraPhotoPath holds a file: URI string; stripping the prefix gives a plain path
            // whose length is 0 when the camera wrote nothing to it.
            File photoFile = new File(WebChromeClient.mCameraPhotoPath.replace("file:", ""));
            WebChromeClient.size =  photoFile.length();
        }
        catch (Exception e) {
            Log.e("Error!", "Error while opening image file" + e.getLocalizedMessage());
        }
        // Check that the response is a good one. Without one, the chooser was cancelled
        if (data == null && WebChromeClient.mCameraPhotoPath == null) {
            WebChromeClient.mUploadMessage.onReceiveValue(null);
            WebChromeClient.mUploadMessage = null;
            return;
        }
        // If there is not data, then we may have taken a photo
        ClipData clipData = null;
        try {
            clipData = data.getClipData();
        } catch (Exception e) {
            Log.e("Error!", e.getLocalizedMessage());
        }
        Integer count = 0;
        if(clipData == null && data != null && data.getDataString() != null){count = data.getDataString().length();}
        else if(clipData != null) {
            count = clipData.getItemCount();
        }
        results = new Uri[count];
        if (resultCode == Activity.RESULT_OK) {
            // When size is 0, no photo was taken, so the result comes from the picker. A single
            // pick arrives as the data string and several picks arrive as ClipData items; for
            // example, picking three images fills results with their three URIs.
            if (WebChromeClient.size == 0) {
                if (data.getClipData() == null) {
                    results = new Uri[]{Uri.parse(data.getDataString())};
                } else {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
            }
            else if (WebChromeClient.mCameraPhotoPath != null) {
                // A non-empty photo file takes precedence: the result is just the camera URI.
                results = new Uri[]{Uri.parse(WebChromeClient.mCameraPhotoPath)};
            }
        }
        // The callback is answered once and then cleared, so the next onShowFileChooser finds no
        // pending callback.
        WebChromeClient.mUploadMessage.onReceiveValue(results);
        WebChromeClient.mUploadMessage = null;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go to the WebView first; the activity's default handling runs only when the WebView
        // returns false.
        if (webView.onKeyDown(keyCode,event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
