/*
 * Plays asset audio for the page through the android_sound JavaScript bridge. There is one looping
 * background track in backgroundPlayer and any number of one-shot effects in players. Each effect
 * gets its own MediaPlayer, which starts when prepared and is released and removed from the list
 * when it completes. pause and resume, driven by the activity lifecycle, act only on the
 * background track and the newest effect, and record what they paused in the two flags so resume
 * restarts just that. init must run after App.init, since it takes the WebView from App.
 */
package com.mivovo.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

public class Sound {
    private static MediaPlayer backgroundPlayer;
    private static ArrayList<MediaPlayer> players = new ArrayList<>();
    private static boolean isBackgroundPlayerPaused = false;
    private static boolean isPlayerPaused = false;
    public static WebView webView;

    public static void init() {
        webView = App.webView;
        webView.addJavascriptInterface(new SoundJS(), "android_sound");
    }

    public static void play(String path) {
        try {
            // path is relative to the app's assets folder.
            AssetFileDescriptor afd = webView.context.getAssets().openFd(path);
            players.add(new MediaPlayer());
            int index = players.size() - 1;
            players.get(index).setLooping(false);
            players.get(index).setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor may be closed as soon as setDataSource returns, because the player
            // keeps its own reference.
            afd.close();
            players.get(index).prepareAsync();
            players.get(index).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            players.get(index).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Removing on completion keeps the list to effects that are preparing, playing
                    // or paused.
                    players.remove(mp);
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
    public static void resume() {
        try {
            if (isBackgroundPlayerPaused) {
                backgroundPlayer.start();
                isBackgroundPlayerPaused = false;
            }
            if (isPlayerPaused) {
                // Only the last effect in the list is restarted.
                int index = players.size() - 1;
                players.get(index).start();
                isPlayerPaused = false;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    public static void pause() {
        try {
            if (backgroundPlayer != null) {
                if (backgroundPlayer.isPlaying()) {
                    backgroundPlayer.pause();
                    isBackgroundPlayerPaused = true;
                }
            }
            // Only the newest effect is paused; older effects still in the list keep playing. With
            // an empty list, get(-1) throws and the catch ends the call after the background track
            // has been handled.
            int index = players.size() - 1;
            if (players.get(index) != null) {
                if (players.get(index).isPlaying()) {
                    players.get(index).pause();
                    isPlayerPaused = true;
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    public static class background {
        public static void play(String path) {
            try {
                // While a track is playing, the call does nothing. For example, bg_play("a.mp3")
                // followed by bg_play("b.mp3") keeps playing a.mp3 until it is stopped.
                if (backgroundPlayer == null || !backgroundPlayer.isPlaying()) {
                    AssetFileDescriptor afd = webView.context.getAssets().openFd(path);
                    // A player that is preparing, paused or stopped is released before it is replaced.
                    if (backgroundPlayer != null) backgroundPlayer.release();
                    backgroundPlayer = new MediaPlayer();
                    backgroundPlayer.setLooping(true);
                    backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    backgroundPlayer.prepareAsync();
                    backgroundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public static void stop() {
            try {
                // The stopped player stays in backgroundPlayer; the next play finds it not
                // playing, then releases and replaces it.
                backgroundPlayer.stop();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Exposed to the page as android_sound, which calls bg_play(path), stop() and play(path) on
     * it.
     */
    public static class SoundJS {
        SoundJS() {}

        @JavascriptInterface
        public void bg_play(String path) { background.play(path); }
        @JavascriptInterface
        public void stop() { background.stop(); }
        @JavascriptInterface
        public void play(String path) { Sound.play(path); }
    }
}
