package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the audio cache service.
 */
final class SecondaryCacheServiceConnection implements ServiceConnection {

  private final AudioActivity2 owner; //reference to parent
  
  SecondaryCacheServiceConnection(AudioActivity2 activity) {
    this.owner = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {    
    owner.audioCache = (AudioCacheService) ((ServiceBinder)service).getService();
    owner.cacheBound = true;
    // The cache loads its data file as soon as it is bound.
    owner.audioCache.requestLoad("Audio87397_cache.dat");
    AudioActivity2.getClientId();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    // The cache listener is dropped along with the bound flag; audioCache keeps its last
    // reference.
    owner.cacheBound = false;
    owner.unassignCacheListener();
    AudioActivity2.getClientId();
  }
}
