/*
 * Links the Audio87375 screen to its cache service. On connect it stores the service, marks it
 * bound and asks it to load the cache file; on disconnect it clears both.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio87375 audio;

    AudioCacheServiceConnection(Audio87375 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Expects the binder to be a ServiceBinder wrapping an AudioCacheService; any other binder
        // fails the casts.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio87375_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag and audioCacheService are cleared.
        this.audio.cacheServiceBound = false;
        this.audio.audioCacheService = null;
    }
}
