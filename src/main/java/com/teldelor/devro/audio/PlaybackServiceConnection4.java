package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, the service playlist and the activity playlist are merged, then autostart runs and
 * cache states are synced.
 */
final class PlaybackServiceConnection4 implements ServiceConnection {
    final Audio87398 owner;

    PlaybackServiceConnection4(Audio87398 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // audioService must be set before updateControls reads it.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.audioServiceBound = true;
        this.owner.updateControls();
        Audio87398 audio = this.owner;
        Audio87398.logPlaybackState();
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            this.owner.showPausedState();
        }
        // Without a local playlist there is nothing to merge; only cache states are synced.
        if (this.owner.playlist == null || this.owner.audioService == null) {
            this.owner.syncCacheStates();
            return;
        }
        Playlist serviceList = this.owner.audioService.getPlaylist();
        // An empty or missing service playlist is replaced by the activity's.
        if (serviceList == null || serviceList.size() == 0) {
            this.owner.audioService.setPlaylist(this.owner.playlist);
            this.owner.audioService.refresh();
            AudioService audioService = this.owner.audioService;
            Audio87398 audio1 = this.owner;
            audioService.setAutoResume(Audio87398.getPlaybackOption());
        } else if (this.owner.playlist.matches(serviceList)) {
            this.owner.playlist = serviceList;
            this.owner.audioService.refresh();
            AudioService audioService = this.owner.audioService;
            Audio87398 audio1 = this.owner;
            audioService.setAutoResume(Audio87398.getPlaybackOption());
            Audio87398 audio2 = this.owner;
            Audio87398.getPlaybackOption();
            PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(serviceList);
            }
        }
        Audio87398 audio1 = this.owner;
        Audio87398.getPlaybackOption();
        // Autostart runs only after the playlists are merged.
        if (this.owner.autoStart) {
            this.owner.startAutoPlay();
            this.owner.updatePlayerViews();
        }
        this.owner.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.owner.audioServiceBound = false;
    }
}
