package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache binding in cacheBound and has the service load its entries from
 * Audio87385_cache.dat.
 */
final class CacheServiceConnection3
  implements ServiceConnection
{

    final Audio87385 audio;

    CacheServiceConnection3(Audio87385 owner)
    {
        super();
        audio = owner;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        audio.cacheService.requestLoad("Audio87385_cache.dat");
        Audio87385.selectedIndex();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The flag is cleared before onCacheDisconnected runs.
        audio.cacheBound = false;
        audio.onCacheDisconnected();
        Audio87385.selectedIndex();
    }
}
