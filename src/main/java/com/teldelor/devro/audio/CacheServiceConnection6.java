package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the audio cache service.
 */
final class CacheServiceConnection6 implements ServiceConnection {

  private final AudioActivity owner; //reference to parent
  
  CacheServiceConnection6(AudioActivity activity) {
    this.owner = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {    
    owner.audioCache = (AudioCacheService) ((ServiceBinder)service).getService();
    owner.cacheBound = true;
    // The cache loads its data file as soon as it is bound.
    owner.audioCache.requestLoad("Audio87396_cache.dat");
    AudioActivity.getClientId();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    // The cache listener is dropped along with the bound flag; audioCache keeps its last
    // reference.
    owner.cacheBound = false;
    owner.unassignCacheListener();
    AudioActivity.getClientId();
  }
}
