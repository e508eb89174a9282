/*
 * Reacts to the playlist manager service's broadcasts for the playlist screen. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, reapply the saved repeat mode and
 * play order, hand the list to the audio service and redraw the list and mode icons; LOADED also
 * saves the list and restarts the progress ticker when the service is paused on it.
 * PLAYLIST_NOT_LOADED falls back to asking for an expansion, whose answer arrives later as
 * PLAYLIST_EXPANDED. EXPANDED and an ERROR carrying status ERROR_EXPANDING end the refresh
 * spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87378$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio87378 activity;

    public Audio87378$PlaylistManagerReceiver(Audio87378 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playingThisPlaylist is computed before the playlist is replaced, so it compares the service
            // with the old list. A service without a list also counts as current.
            boolean playingThisPlaylist = (activity.audioService != null) && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            // The user's saved modes are read before the swap and overwrite whatever modes the new
            // list object carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio87378_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the screen's current list and the service
            // untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                // syncServicePlaylist moves the service's current track into the new list when the
                // service holds a matching list.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // LOADED writes the list back through the manager; the EXPANDED branch skips this
                // because expandPlaylist already sends SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                // A service that was on the old list, or had none, is switched to the new list
                // even when syncServicePlaylist returned early because the lists no longer match.
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // Paused on this list means the ticker should run, matching how the service
                // receiver treats a Paused state.
                boolean resumePlayback = (activity.audioService != null) && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused;
                if (resumePlayback && activity.progressTicker != null) {
                    activity.progressTicker.start();
                }
            }
        } else if ("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the manager reports that no playlist was loaded, the screen requests an
            // expansion from the resource arrays instead.
            activity.expandPlaylist();
        } else if ("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same pre-swap check as for PLAYLIST_LOADED.
            boolean playingThisPlaylist = (activity.audioService != null) && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Audio87378_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no playlist to offer.
            activity.hideRefreshProgress();
        } else if ("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.teldelor.devro.ahlam01.Audio87378.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Only an expansion error ends the spinner; other statuses are ignored here.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
