/*
 * On connecting to the playback service, stores it on the Audio87375 screen, refreshes the seek
 * bar and reconciles the screen's playlist with the service's. If the service has none, it takes
 * the screen's playlist. If the two differ, the screen adopts the service's playlist and its list
 * adapter is repointed. Cache states are synced last.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio87375 audio;

    AudioServiceConnection(Audio87375 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            this.audio.progressTicker.start();
        }
        // With no screen playlist, nothing is reconciled, and the list adapter is not rebuilt even
        // on first load.
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet: hand it ours
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                // Both branches reapply the static autoResume setting after refresh.
                this.audio.audioService.setAutoResume(Audio87375.autoResume);
            } else if (!this.audio.playlist.matches(servicePlaylist)) {
                // The service playlist has changed: use it
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoResume(Audio87375.autoResume);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // On first load the list view is rebuilt after reconciliation, so it shows the
            // playlist chosen above.
            if (this.audio.firstLoad) {
                this.audio.updateListAdapter(this.audio.getListView());
            }
        }
        this.audio.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag changes; the audioService reference is left as it was.
        this.audio.serviceConnected = false;
    }
}
