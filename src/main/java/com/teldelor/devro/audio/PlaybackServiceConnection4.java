/*
 * On binding to the playback service, stores it, refreshes the seek bar and reconciles playlists.
 * An empty service list receives the owner's playlist, while a matching one replaces the owner's
 * copy and the adapter's. In both cases cache states are then synced; a disconnect only clears the
 * connected flag.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio87399 owner;

    PlaybackServiceConnection4(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // audioService must be set before updateSeekBar reads it.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.serviceConnected = true;
        this.owner.updateSeekBar();
        // Only a Paused state starts the owner's progress ticker here.
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            this.owner.progressTicker.start();
        }
        // Without an owner playlist there is nothing to reconcile, but cache states are still
        // synced.
        if (this.owner.playlist == null || this.owner.audioService == null) {
            this.owner.syncCacheStates();
            return;
        }
        Playlist serviceList = this.owner.audioService.getPlaylist();
        if (serviceList == null || serviceList.size() == 0) {
            this.owner.audioService.setPlaylist(this.owner.playlist);
            this.owner.audioService.refresh();
            this.owner.audioService.setAutoResume(Audio87399.autoResume);
        } else if (this.owner.playlist.matches(serviceList)) {
            this.owner.playlist = serviceList;
            this.owner.audioService.refresh();
            this.owner.audioService.setAutoResume(Audio87399.autoResume);
            PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(serviceList);
            }
        }
        // updateList runs only on the owner's first load.
        if (this.owner.firstLoad) {
            this.owner.updateList(this.owner.getListView());
        }
        this.owner.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.owner.serviceConnected = false;
    }
}
