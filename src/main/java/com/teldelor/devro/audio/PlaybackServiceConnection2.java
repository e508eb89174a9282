/*
 * Stores the bound player service, marks it connected and refreshes the seek bar. If the player is
 * paused, it starts the position blink. It then makes the activity and service share one playlist.
 * A first load also binds the list adapter. The cache-state sync follows in every case.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and reconciles its playlist with the activity's. syncCacheStates runs on
 * every path.
 */
final class PlaybackServiceConnection2
  implements ServiceConnection
{

    /**
     * The owning activity. All state read and written here lives on it.
     */
    final Audio87386 audio;

    PlaybackServiceConnection2(Audio87386 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is assumed to be a ServiceBinder that wraps an AudioService. Anything else
        // throws ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // Only the paused state starts the blink. Playing or stopped leave it alone.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.startPositionBlink();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // For example, a service holding five tracks that do not match makes the activity
            // adopt them. A service with an empty or null list instead receives the activity's
            // playlist.
            if(playlist != null && playlist.size() != 0)
            {
                // When the playlists match, nothing is swapped or refreshed, and the service keeps
                // its own list.
                boolean replace = !audio.playlist.matches(playlist);
                if(replace)
                {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoResume(Audio87386.autoResume);
                    // The adapter is pointed at the adopted list so the rows show the service's
                    // tracks.
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // The activity's playlist is pushed, refreshed and given the autoResume setting in
                // that order, the same order as the adopt branch.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio87386.autoResume);
            }
            // The list position is restored and autoplay decided only on first load.
            if(audio.firstLoad)
            {
                audio.bindListAdapter(audio.getListView());
            }
        }
        // Runs even when the activity has no playlist, in which case the cache sync finds nothing
        // to do.
        audio.syncCacheStates();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared. audioService keeps its last reference.
        audio.serviceConnected = false;
    }
}
