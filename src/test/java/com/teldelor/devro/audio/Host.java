/*
 * Keeps one player and one cache service in static fields so every step of a run talks to the same
 * instances; bind must come first, because run hands intents to those two objects.
 */
package com.teldelor.devro.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in runs: Robolectric starts no service on bindService or
 * startService, and has no media decoder. This binds the app's two bound services, runs the
 * intents the app starts, and gives every track the media facts of a two-second tone.
 */
final class Host {
    static AudioService player;
    static AudioCacheService cache;
    /**
     * Static and never reset, so start ids keep rising across all services and calls to run.
     */
    private static int startId;

    private Host() {
    }

    static void bind() throws Exception {
        StandInServer.start();
        // Every source gets the same 2000 ms of media info, whatever its path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Registered for the explicit cache intent, so a bind to AudioCacheService gets the cache
        // binder while any other bind gets the player binder set below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
        player = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                player.onBind(new Intent()));
    }

    /** Runs the started services and the main looper until nothing is left to do. */
    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // i counts quiet rounds and is reset whenever work happens, so run returns after five
        // quiet rounds in a row; rounds caps the loop at 500, so work that never ends still stops.
        for (int i = 0, rounds = 0; i < 5 && rounds < 500; i++, rounds++) {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                if (cls == AudioService.class) {
                    player.onStartCommand(next, 0, ++startId);
                } else if (cls == AudioCacheService.class) {
                    if (next.getAction() != null) { // else recorded by bindService
                        cache.onStartCommand(next, 0, ++startId);
                    }
                } else {
                    Robolectric.buildIntentService(cls.asSubclass(IntentService.class), next).create().handleIntent();
                }
                i = 0;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // A busy or queued AsyncTask pool keeps the round from counting as quiet.
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                i = 0; // an AsyncTask of the app is still running
            }
        }
    }
}
