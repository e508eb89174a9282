package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio cache service connection.
 */

final class CacheServiceConnection implements ServiceConnection {

    final Audio87376 activity;

    CacheServiceConnection(Audio87376 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        // Cache state is requested from this file name, and the list is refreshed right after the
        // request.
        activity.audioCacheService.requestLoad("Audio87376_cache.dat");
        activity.refreshListState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag is cleared and the list refreshed; audioCacheService itself is not reset here.
        activity.cacheServiceBound = false;
        activity.onCacheServiceLost();
        activity.refreshListState();
    }
}
