package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache binding in cacheServiceBound and has the service load its entries from
 * Audio87382_cache.dat.
 */
final class CacheServiceConnection3
  implements ServiceConnection
{

    final Audio87382 audio;

    CacheServiceConnection3(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio87382_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag and audioCacheService are cleared.
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
