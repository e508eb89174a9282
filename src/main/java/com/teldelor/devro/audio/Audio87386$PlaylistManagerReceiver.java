/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the repeat and shuffle modes saved in preferences. It is then
 * synced into the audio service, bound to the list and shown in the mode indicators; a load also
 * saves it back. The service is handed the new playlist again when it held no playlist or one
 * matching the old one. A failed load starts an expansion, and an expansion or an ERROR_EXPANDING
 * error hides the refresh progress.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87386$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio87386 activity;
	
	public Audio87386$PlaylistManagerReceiver(Audio87386 activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Computed before activity.playlist is replaced, so it compares the service with the old
		// playlist and not with the loaded one.
		boolean playingThisPlaylist;
		String action = intent.getAction();
		if ("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { 		
			playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
			// The modes come from preferences, so whatever modes the loaded playlist carried are
			// overwritten with the user's current choice.
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playmode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio87386_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playmode);
				// syncServicePlaylist compares the service's playlist with activity.playlist, so
				// the field must already hold the loaded playlist when it runs.
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				// When the service held no playlist, or the old one matched, this hands over the
				// new object again and refreshes the service.
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
					
				activity.updateSeekBar();
				// A paused service gets its position blinking again after the list and seek bar
				// are rebuilt.
				if ((activity.audioService != null) && activity.isPlaylistPlaying() && (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startPositionBlink();
				}
			}
		}		 		
		else if ("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {	
			// expand the playlist if it couldn't be loaded
			activity.expandPlaylist();
		}
		else if ("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same steps as a load, except that the expanded playlist is not saved back here;
			// the expand request asks the manager to save it.
			playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));					
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder playmode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio87386_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(playmode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}									
			}
			// Runs even when the manager returned no playlist, so the progress spinner never stays
			// on after an expansion ends.
			activity.hideRefreshProgress();
		}
		else if ("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once the playlist is saved
		}
		else if ("com.teldelor.devro.ahlam01.Audio87386.PlaylistManager.broadcast.ERROR".equals(action))  {
			String statusString = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf requires the status extra to be the exact name of a PlaylistStatus
				// constant. Only ERROR_EXPANDING leads to any action.
				PlaylistStatus playlistResult = PlaylistStatus.valueOf(statusString);
				switch (playlistResult) {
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
