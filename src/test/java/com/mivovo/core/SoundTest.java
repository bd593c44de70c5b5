/*
 * Tests the android_sound bridge and Sound's static players using Robolectric's ShadowMediaPlayer,
 * which gives every source a 1000 ms length and no preparation delay. Since backgroundPlayer and
 * players are statics, start clears them by reflection before building a new activity, and the
 * helper methods read them the same way. The tests cover looping background music, one-shot
 * effects that are released when they complete, and pause and resume driven through the activity
 * controller.
 */
package com.mivovo.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    ActivityController<MainActivity> controller;
    Sound.SoundJS sound;
    ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void start() throws Exception {
        // Sound keeps its players in statics, which outlive each test's activity.
        field("backgroundPlayer").set(null, null);
        players().clear();
        // MediaInfo(1000, 0) gives each source a length of 1000 ms and a preparation delay of 0
        // ms; that length is what idleFor(1000 ms) below uses to reach completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().findViewById(R.id.WebView);
        sound = (Sound.SoundJS) shadowOf(webView).getJavascriptInterface("android_sound");
    }

    /**
     * Looks up a field declared on Sound by name, whatever its access modifier, and makes it
     * accessible. Renaming the field makes this throw NoSuchFieldException, which fails every test
     * in start.
     */
    private static Field field(String name) throws Exception {
        Field field = Sound.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static MediaPlayer background() throws Exception {
        return (MediaPlayer) field("backgroundPlayer").get(null);
    }

    @SuppressWarnings("unchecked")
    private static List<MediaPlayer> players() throws Exception {
        return (List<MediaPlayer>) field("players").get(null);
    }

    @Test
    public void backgroundMusicLoopsUntilStopped() throws Exception {
        // Calling stop with nothing playing must not throw, because the test carries on past it.
        sound.stop();
        sound.bg_play("beep.ogg");
        looper.idle();
        MediaPlayer first = background();
        assertTrue(first.isPlaying());
        assertTrue(first.isLooping());

        // While music is playing, a second bg_play leaves backgroundPlayer as the same object
        // rather than starting another player.
        sound.bg_play("beep.ogg");
        assertSame(first, background());

        sound.stop();
        assertEquals(State.STOPPED, shadowOf(first).getState());
        // Once stopped, the old player is released (state END) by the next bg_play, which starts a
        // new player that plays.
        sound.bg_play("beep.ogg");
        looper.idle();
        assertEquals(State.END, shadowOf(first).getState());
        assertNotSame(first, background());
        assertTrue(background().isPlaying());
    }

    @Test
    public void effectIsReleasedAndDroppedWhenItCompletes() throws Exception {
        // A file missing from the assets adds no player, so the list stays empty.
        sound.play("missing.ogg");
        assertTrue(players().isEmpty());

        sound.play("beep.ogg");
        looper.idle();
        MediaPlayer effect = players().get(0);
        assertTrue(effect.isPlaying());
        assertFalse(effect.isLooping());

        // Advancing 1000 ms, the length set in start, completes the effect; on completion it is
        // released and removed from players.
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(State.END, shadowOf(effect).getState());
        assertTrue(players().isEmpty());
    }

    @Test
    public void pauseAndResumeFollowTheApp() throws Exception {
        sound.bg_play("beep.ogg");
        sound.play("beep.ogg");
        looper.idle();
        MediaPlayer effect = players().get(0);

        // Pausing the activity must pause the WebView, the background music and every effect that
        // is playing.
        controller.pause();
        assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
        assertFalse(background().isPlaying());
        assertFalse(effect.isPlaying());

        controller.resume();
        assertTrue(background().isPlaying());
        assertTrue(effect.isPlaying());
    }

    @Test
    public void resumeRestartsOnlyWhatPauseStopped() throws Exception {
        sound.bg_play("beep.ogg");
        looper.idle();
        sound.stop();

        controller.pause();
        controller.resume();
        assertFalse(background().isPlaying());
    }
}
