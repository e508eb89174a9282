/*
 * Applies the playlist manager's broadcasts to an Audio87394. A loaded or expanded playlist
 * replaces the activity's list, takes the stored repeat and order modes, is synced to the service
 * and shown, and is handed to the service outright when the service was on the old list. A loaded
 * list is also saved and may restart the pause ticker. A failed load falls back to expanding, and
 * an expansion error hides the refresh spinner.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87394$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio87394 activity;
	
	public Audio87394$PlaylistManagerReceiver(Audio87394 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// Computed before the activity's list is replaced, because afterwards it would compare
	    	// against the new list. A service with no playlist counts as being on this one, and no
	    	// service counts as not.
	    	boolean playingThisPlaylist = (this.activity.audioService != null) ?
	    			(this.activity.audioService.getPlaylist() == null ? true : 
	    					this.activity.audioService.getPlaylist().matches(this.activity.playlist)) : false;
	    	// The modes come from preferences, so the user's current choices override whatever the
	    	// saved copy held.
	    	RepeatMode repeatMode = this.activity.getRepeatMode();
	    	PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist loaded = Audio87394_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				this.activity.playlist = loaded;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				// syncServicePlaylist first moves the new list to the track the service is on.
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListView(this.activity.getListView());
		        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
		        // Only a loaded list is saved here; expandPlaylist already asks the manager to
		        // save after expanding.
		        this.activity.savePlaylist();
		        if (playingThisPlaylist) {
		        	this.activity.audioService.setPlaylist(this.activity.playlist);
		        	this.activity.audioService.refresh();
		        }
		        this.activity.refreshSeekBar();
	        	// If the service is paused on our list, the ticker starts blinking the time.
	        	boolean pausedOnPlaylist = (this.activity.audioService != null) &&
	        			this.activity.isPlayingPlaylist() &&
	        			(this.activity.audioService.getState() == PlaybackState.Paused);
		        if (pausedOnPlaylist) {
			        if (this.activity.progressTicker != null) {
			        	this.activity.progressTicker.start();
			        }
		        }
			}
		} else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved copy exists, so the list is rebuilt and the answer comes back as
			// PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
		} else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	boolean playingThisPlaylist = (this.activity.audioService != null) ?
	    			(this.activity.audioService.getPlaylist() == null ? true : 
	    					this.activity.audioService.getPlaylist().matches(this.activity.playlist)) : false;
	    	RepeatMode repeatMode = this.activity.getRepeatMode();
	    	PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist expanded = Audio87394_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				this.activity.playlist = expanded;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshListView(this.activity.getListView());
		        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
		        if (playingThisPlaylist) {
		        	this.activity.audioService.setPlaylist(this.activity.playlist);
		        	this.activity.audioService.refresh();
		        }
			}
			// The spinner is hidden even when the manager has no expanded list to give.
			this.activity.hideRefreshProgress();
		} else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.teldelor.devro.ahlam01.Audio87394.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusName = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");
	    	if (statusName != null) {
	        	// valueOf throws on a name outside PlaylistStatus; only ERROR_EXPANDING has an
	        	// effect here.
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	        	switch (status) {
	        	case ERROR_EXPANDING:
	        		this.activity.hideRefreshProgress();
	        		break;
	        		
	        	default:
	        		break;
	        	}
	    	}
		}
	}
}
