/*
 * Keeps the owner's cache-service reference and bound flag in step with the binding. On connect it
 * stores the service, sets the flag and asks the service to load the owner's cache file; on
 * disconnect it clears both.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio87399 owner;

    CacheServiceConnection7(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheServiceBound = true;
        this.owner.audioCacheService.requestLoad("Audio87399_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The flag is cleared, then the service reference, so the owner sees the service as gone.
        this.owner.cacheServiceBound = false;
        this.owner.audioCacheService = null;
    }
}
