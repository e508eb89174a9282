package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache binding in cacheServiceBound and has the service load its entries from
 * Audio87386_cache.dat.
 */
final class CacheServiceConnection22
  implements ServiceConnection
{

    final Audio87386 audio;

    CacheServiceConnection22(Audio87386 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.requestLoad("Audio87386_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag and cacheService are cleared.
        audio.cacheServiceBound = false;
        audio.cacheService = null;
    }
}
