package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the audio cache service.
 */
final class CacheServiceConnection6 implements ServiceConnection {

  private final Audio87394 owner; //reference to parent
  
  CacheServiceConnection6(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {    
    owner.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
    owner.cacheServiceBound = true;
    // The cache loads its data file as soon as it is bound.
    owner.cacheService.requestLoad("Audio87394_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    // Only the bound flag is cleared; cacheService keeps its last reference.
    owner.cacheServiceBound = false;
  }
}
