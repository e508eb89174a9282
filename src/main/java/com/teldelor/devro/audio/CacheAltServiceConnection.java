package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio87378 and loads its own cache file. cacheServiceBound is
 * the flag this activity keeps for that binding.
 */
final class CacheAltServiceConnection implements ServiceConnection {
    final Audio87378 activity;

    CacheAltServiceConnection(Audio87378 activity) {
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
