/*
 * Service connection that links the activity to the audio service once it is bound. On connect it
 * stores the service and refreshes the seek bar. It then reconciles playlists: the activity adopts
 * a matching service playlist, or hands its own to a service that has none. It redraws the list on
 * first load and finally syncs cache states. Disconnect only clears the connected flag.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio service connection.
 */

final class PlayerServiceConnection implements ServiceConnection {

    final Audio87375 activity;

    PlayerServiceConnection(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService; another binder
        // type would throw ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        // The progress ticker is started here only when the service reports Paused.
        if(activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTicker.start();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service playlist that is missing or has size 0 counts as empty and goes to the
            // else branch.
            if(playlist != null && playlist.size() != 0)
            {
                if(activity.playlist.matches(playlist))
                {
                    // On a match, the activity switches to the service's instance, and the adapter
                    // gets it too, so both read one shared object. A non-matching service playlist
                    // is left as is.
                    activity.playlist = playlist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoResume(Audio87375.autoResume);
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                // The service takes the activity's playlist when it has none of its own, followed
                // by the same refresh and auto-resume setting.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoResume(Audio87375.autoResume);
            }
            if(activity.firstLoad)
            {
                activity.updateListAdapter(activity.getListView());
            }
        }
        // Runs on every connect, with or without a playlist.
        activity.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its reference.
        activity.serviceConnected = false;
    }
}
