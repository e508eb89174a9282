/*
 * Applies the playlist manager service's results to the player screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes the stored shuffle and repeat modes, is synced
 * with the audio service and shown in the list. A failed load starts an expansion instead. A
 * loaded playlist is also saved back through the manager, while an expansion hides the refresh
 * progress whether or not it produced a playlist.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87382$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio87382 activity;

	public Audio87382$PlaylistManagerReceiver(Audio87382 activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// A service with no playlist counts as playing this one. The check runs before the
			// swap, because afterwards the screen's playlist is already the new one.
			boolean playingThisPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Both modes are read from stored preferences before the swap, so the incoming
			// playlist takes the user's shuffle and repeat choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// The manager hands over its result through a static current playlist, not through the
			// intent. Null leaves the screen as it was.
			Playlist loadedPlaylist = Audio87382_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// syncWithServicePlaylist keeps the service's current track selected in the new
				// list, but returns early when the service's list does not match it. The handover
				// below then still gives the service the new list if it was playing the old one.
				activity.syncWithServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				// Writes the freshly loaded playlist back through the manager's save action.
				activity.savePlaylist();
				if (playingThisPlaylist) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// When this screen's playlist is paused, the ticker restarts so the time label
				// blinks as it would after a Paused broadcast.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()) {
					PlaybackState state = activity.audioService
							.getState();
					switch (state) {
					case Paused:
						if (activity.progressTicker != null) {
							activity.progressTicker
									.start();
						}
						break;
					}
				}
			}
		} else if ("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A load that fails falls back to expanding from the resource arrays. That result
			// returns as PLAYLIST_EXPANDED, or expandPlaylist shows a toast right away.
			activity.expandPlaylist();
		} else if ("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playingThisPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio87382_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncWithServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity
						.getPlaylistMode());
				activity.updateRepeatIndicator(activity
						.getRepeatMode());
				if (playingThisPlaylist) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when no playlist came back, so the refresh spinner always ends.
			activity.hideRefreshProgress();
		} else if ("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Saving needs no handling here.
		} else if ("com.teldelor.devro.ahlam01.Audio87382.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra must be a PlaylistStatus constant name. Only ERROR_EXPANDING has an
			// effect: it ends the refresh progress that expandPlaylist started.
			String statusName = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
