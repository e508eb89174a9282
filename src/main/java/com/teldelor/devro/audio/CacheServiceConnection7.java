package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads its saved entries from a fixed file name.
 */
final class CacheServiceConnection7 implements ServiceConnection {
    final Audio87398 owner;

    CacheServiceConnection7(Audio87398 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheServiceBound = true;
        this.owner.cacheService.loadCache("Audio87398_cache.dat");
        Audio87398 audio = this.owner;
        Audio87398.getPlaybackOption();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared before onCacheServiceLost so the owner sees the service as gone.
        this.owner.cacheServiceBound = false;
        this.owner.onCacheServiceLost();
        Audio87398 audio = this.owner;
        Audio87398.getPlaybackOption();
    }
}
