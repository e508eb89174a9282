package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and reconciles its playlist with the one the service already
 * holds.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final AudioActivity activity;

    PlayerServiceConnection2(AudioActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Works only when the service returns a ServiceBinder; otherwise the cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.boundToService = true;
        activity.updatePlaybackUi();
        AudioActivity.updateNowPlaying();

        if (activity.audioService.getState() == PlaybackState.Paused) {
            AudioActivity.resumeFromPause(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            final Playlist serviceList = activity.audioService.getPlaylist();

            // An empty service list takes ours. A differing service list wins over ours, and the
            // adapter is repointed to it.
            if (serviceList == null || serviceList.size() == 0) {
                // If service isn't already holding our list, send it
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoResume(AudioActivity.getDefaultPlayMode());
            } else if (!activity.playlist.matches(serviceList)) {
                // Reset if these lists have differences
                activity.playlist = serviceList;
                activity.audioService.refresh();
                activity.audioService.setAutoResume(AudioActivity.getDefaultPlayMode());
                AudioActivity.getDefaultPlayMode();

                final PlaylistAdapter lister = (PlaylistAdapter) activity.getListAdapter();
                if (lister != null) {
                    lister.setPlaylist(serviceList);
                }
            }

            AudioActivity.getDefaultPlayMode();

            // Scroll position is restored and the list expanded only on the first load.
            if (activity.firstLoad) {
                AudioActivity.restoreListPosition(activity);
                AudioActivity.expandPlaylist(activity);
            }
        }

        // Runs even when the activity has no playlist.
        AudioActivity.onServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.boundToService = false;
    }
}
