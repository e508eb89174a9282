package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio cache service connection.
 */

final class CacheServiceConnection implements ServiceConnection {

    final Audio87375 activity;

    CacheServiceConnection(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        // Cache state is requested from this file name.
        activity.audioCacheService.requestLoad("Audio87375_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag and audioCacheService are cleared.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
