package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for AudioActivityAlt and loads its own cache file. audioServiceActive is
 * the flag this activity keeps for that binding.
 */
final class CacheAltServiceConnection implements ServiceConnection {
    final AudioActivityAlt activity;

    CacheAltServiceConnection(AudioActivityAlt activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.audioServiceActive = true;

        activity.audioCacheService.requestLoad("Audio87378_cache.dat");

        AudioActivityAlt.getDefaultPlayMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Cleared first, so the flag already reads false when onCacheDisconnected runs.
        activity.audioServiceActive = false;

        AudioActivityAlt.onCacheDisconnected(activity);
        AudioActivityAlt.getDefaultPlayMode();
    }
}
