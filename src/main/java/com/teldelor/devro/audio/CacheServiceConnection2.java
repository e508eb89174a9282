package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this activity's cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio87378 activity;

    CacheServiceConnection2(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;

        activity.audioCacheService.requestLoad("Audio87378_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag and audioCacheService are cleared.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
