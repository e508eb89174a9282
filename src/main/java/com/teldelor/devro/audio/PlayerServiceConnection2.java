/*
 * Handles binding to the audio service. It stores the service on the activity, refreshes the
 * playback UI, starts the progress ticker if playback is Paused, and reconciles playlists. If the
 * service holds no playlist, the activity's list is sent to it. If the two lists differ, the
 * service's list wins and replaces both the activity's list and the adapter's contents. Cache
 * states are synced on every connect.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio87378 activity;

    PlayerServiceConnection2(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackUi();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTicker.start();
        }

        // audioService was assigned just above, so in practice only the playlist check decides
        // this branch.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist serviceList = activity.audioService.getPlaylist();

            if (serviceList == null || serviceList.size() == 0) {
                // If service isn't already holding our list, send it
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio87378.autoResume);
            } else if (!activity.playlist.matches(serviceList)) {
                // Reset if these lists have differences
                activity.playlist = serviceList;
                // refresh and setAutoResume run in both branches. When the lists already match,
                // neither is called.
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio87378.autoResume);

                final PlaylistAdapter lister = (PlaylistAdapter) activity.getListAdapter();
                if (lister != null) {
                    lister.setPlaylist(serviceList);
                }
            }

            // Scroll position is restored and autoplay run only on the first load.
            if (activity.firstLoad) {
                // Runs only while firstLoad is set.
                activity.refreshListAdapter(activity.getListView());
            }
        }

        // Runs even when the activity has no playlist.
        activity.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last value after a disconnect.
        activity.serviceConnected = false;
    }
}
