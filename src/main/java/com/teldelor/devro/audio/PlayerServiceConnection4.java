/*
 * Binds the playback service to the owner, marks it connected and refreshes the seek bar. It then
 * reconciles playlists: a non-empty service playlist that differs replaces the owner's, and
 * otherwise the owner's list is pushed to the service. Cache states are synced last. Disconnect
 * only clears the connected flag.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the audio playback service.
 */
final class PlayerServiceConnection4 implements ServiceConnection {
  private final Audio87394 owner; //reference to parent

  PlayerServiceConnection4(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    owner.audioService = (AudioService) ((ServiceBinder)service).getService();
    owner.serviceConnected = true;
    owner.refreshSeekBar();

    // A paused service starts the time blinking.
    if (owner.audioService.getState() == PlaybackState.Paused) {
      owner.progressTicker.start();
    }

    if (owner.playlist != null && owner.audioService != null) {
      //Get the service's playlist instance:
      Playlist serviceList = owner.audioService.getPlaylist();

      // A null or empty service playlist has nothing worth keeping, so the owner's list is sent to
      // the service instead.
      if (serviceList != null && serviceList.size() != 0) {
        //If both playlists are different:
        if (!owner.playlist.matches(serviceList)) {
          // The service's list wins, and the adapter is pointed at it so the view shows the items
          // being played.
          owner.playlist = serviceList;            
          
          owner.audioService.refresh();
          owner.audioService.setAutoResume(Audio87394.autoResume);

          PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
          
          if (adapter != null) {
            adapter.setPlaylist(serviceList);
          }
        }
      }
      else {
        owner.audioService.setPlaylist(owner.playlist);
        owner.audioService.refresh();
        owner.audioService.setAutoResume(Audio87394.autoResume);
      }

      if (owner.firstLoad) {
        owner.refreshListView(owner.getListView());
      }
    }

    // Runs even when the owner has no playlist, so cache states are synced on every connect.
    owner.syncCacheStates();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    owner.serviceConnected = false;
  }
}
