package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager
 */
public class Audio87399$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio87399 activity;

	public Audio87399$PlaylistManagerReceiver(Audio87399 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// hand the new playlist to the service if it has none or is playing this one
			boolean playingThisPlaylist = true;
			// Evaluated before activity.playlist is replaced, so it compares against the old list.
			// && binds first: the result is false when unbound or when the service plays a
			// different list, and true when the service has none.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				playingThisPlaylist = false;
			}

			// The modes come from stored preferences and override whatever the loaded list
			// carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio87399_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);		
				activity.playlist.setPlayOrder(playOrder);

				// switch to the new playlist in the service
				activity.updateServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());

				// set the shuffle mode indicator
				activity.updateShuffleIndicator(activity.getShuffleMode());

				// set the repeat mode indicator
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// save the playlist to local storage for next time
				activity.savePlaylist();

				// playingThisPlaylist is false whenever audioService is null, so this call only runs with a
				// bound service.
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();

				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
		} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// Expand the playlist
			activity.expandPlaylist();
		} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// hand the new playlist to the service if it has none or is playing this one
			boolean playingThisPlaylist = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
				playingThisPlaylist = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio87399_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatMode);		
				activity.playlist.setPlayOrder(playOrder);

				// switch to the new playlist in the service
				activity.updateServicePlaylist(activity.playlist);

				activity.updateList(activity.getListView());

				// set the shuffle mode indicator
				activity.updateShuffleIndicator(activity.getShuffleMode());
				// set the repeat mode indicator
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Unlike PLAYLIST_LOADED, nothing is saved here; expandPlaylist already asks the
				// manager to save after expanding.
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}

			// Hidden even when no playlist was delivered.
			activity.hideRefreshProgress();
		} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		} else if ("com.teldelor.devro.ahlam01.Audio87399.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");

			if (statusName != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING ends the refresh
				// progress.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
