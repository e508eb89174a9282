package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection. Upon connecting, the cache service is asked to
 * load the cached items.
 */
final class CacheServiceConnection4 implements ServiceConnection
{
    final Audio87388 player;

    CacheServiceConnection4( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder service )
    {
        // Same binder contract as the player connection; any other service type makes the cast
        // fail.
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheServiceBound = true;

        // Loading is requested on every connection, including reconnects.
        this.player.cacheService.requestLoad( "Audio87388_cache.dat" );
    }

    @Override
    public final void onServiceDisconnected( ComponentName name )
    {
        // The flag and cacheService are cleared.
        this.player.cacheServiceBound = false;

        this.player.cacheService = null;
    }
}
