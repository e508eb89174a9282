package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this activity's cache file. AudioActivityAlt loads a
 * different file name.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final AudioActivity activity;

    CacheServiceConnection2(AudioActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceActive = true;

        activity.audioCacheService.requestLoad("Audio87377_cache.dat");

        AudioActivity.getDefaultPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared first, so the flag already reads false when onCacheDisconnected runs.
        activity.cacheServiceActive = false;

        AudioActivity.onCacheDisconnected(activity);
        AudioActivity.getDefaultPlayMode();
    }
}
