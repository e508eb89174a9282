package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// connection to the audio cache service

final class CacheServiceConnection5 implements ServiceConnection {

	final Audio87394 owner;
	
	// constructor
	CacheServiceConnection5(Audio87394 activity) {
		owner = activity;
	}

	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws.
		owner.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		owner.cacheServiceBound = true;
		// load the cache file
		owner.cacheService.requestLoad("Audio87394_cache.dat");
	}

	// disconnects from the cache service
	public final void onServiceDisconnected(final ComponentName name) {
		// On disconnect only the bound flag is cleared; cacheService keeps its reference.
		owner.cacheServiceBound = false;
	}
}
