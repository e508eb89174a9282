package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the playback service.
 * 
 */
final class PlaybackServiceConnection3 implements ServiceConnection {
	final Audio87394 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity
	 */
	PlaybackServiceConnection3(Audio87394 activity) {
		owner = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// get the playback service from its binder
		owner.audioService = (AudioService) ((ServiceBinder)service).getService();
		// The bound flag and service reference are set before the refresh calls below.
		owner.serviceConnected = true;
		owner.refreshSeekBar();
		// The time starts blinking here only for a paused service.
		if (owner.audioService.getState() == PlaybackState.Paused) {
			owner.progressTicker.start();
		}
		// check if playlist has changed
		if (owner.playlist != null && owner.audioService != null) {
			// get playlist from service if it is playing
			Playlist resumedPlaylist = owner.audioService.getPlaylist();
			// A service with no playlist or an empty one takes this screen's playlist and loads
			// the current index.
			if (resumedPlaylist == null || resumedPlaylist.size() == 0) {
				// set new playlist
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refresh();
				// load the current track
				owner.audioService.setAutoResume(Audio87394.autoResume);
			} else {
				// When the lists match, the service's instance replaces the local one and the
				// adapter is pointed at it. The current track is reset and reloaded. Otherwise the
				// service keeps its own list and nothing is loaded.
				if (owner.playlist.matches(resumedPlaylist)) {
					// set playlist to resumed playlist
					owner.playlist = resumedPlaylist;
					owner.audioService.refresh();
					// load the current track
					owner.audioService.setAutoResume(Audio87394.autoResume);
					// update list selection
					PlaylistAdapter playlistAdapter = (PlaylistAdapter)owner.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(resumedPlaylist);
					}
				}
			}
			// apply a pending list refresh
			if (owner.firstLoad) {
				owner.refreshListView(owner.getListView());
			}
		}
		owner.syncCacheStates();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		owner.serviceConnected = false;
	}
	
}
