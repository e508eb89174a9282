/*
 * Reacts to the playlist manager's broadcasts. When a playlist is loaded or expanded, it takes the
 * manager's current playlist into the activity, reapplies the stored repeat and shuffle choices,
 * passes the playlist to the service, and redraws the list and both indicators. Only the loaded
 * path writes the file back and restarts progressTicker for a paused service. When no playlist is
 * found, an expansion starts. An expansion error or a finished expansion hides the refresh
 * spinner.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87375$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio87375 activity;

    public Audio87375$PlaylistManagerReceiver(Audio87375 activity) {
        this.activity = activity;
    }

    // When the playlist is loaded from disk or expanded, hook it up to the view and the service.
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Hand the playlist to the service only if it has none or is playing the same one.
            boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            // playingThisPlaylist is worked out before activity.playlist is replaced, so matches
            // compares the service's playlist with the old one. Repeat and shuffle come from
            // preferences, so the user's last choices override whatever the loaded file held.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();

            // getCurrentPlaylist is static. A null result means there is nothing to adopt, and the
            // broadcast then does nothing.
            Playlist newPlaylist = Audio87375_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // activity.playlist already refers to newPlaylist here, so syncServicePlaylist
                // checks the service's playlist against the new one. Where they match, it carries
                // over the service's current track before handing the playlist over.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // savePlaylistFile puts activity.playlist in the manager's static slot and asks it
                // to write the JSON file. The PLAYLIST_SAVED reply that follows needs no handling
                // below.
                activity.savePlaylistFile();

                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Re-enables or disables the bar depending on whether the service now plays this
                // playlist.
                activity.updateSeekBar();

                // A paused service that is playing this playlist restarts progressTicker.
                if ((activity.audioService != null) && activity.isPlayingCurrentPlaylist() &&
                        (activity.audioService.getState() == PlaybackState.Paused)) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // There's no saved playlist, so build one.
            activity.expandPlaylist();
        } else if ("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once saved.
        } else if ("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same steps as the loaded path, without a save, because expandPlaylist already sends
            // SAVE_AFTER_EXPANDING, and without the progressTicker restart.
            boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio87375_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // Runs even when getCurrentPlaylist returns null, so the spinner started by
            // expandPlaylist stops in both cases.
            activity.hideRefreshProgress();
        } else if ("com.teldelor.devro.ahlam01.Audio87375.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusValue =
                    intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");

            if (playlistStatusValue != null) {
                // valueOf throws IllegalArgumentException for a name that isn't a PlaylistStatus.
                // A missing extra is skipped by the null check, and only ERROR_EXPANDING has an
                // effect.
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusValue);

                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}
