/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static current-playlist slot and given the stored shuffle and repeat modes.
 * It is then shown in the list and, when the service was on this list or had none, handed to the
 * service. A load failure falls back to expanding from resources, and a finished expansion or an
 * expansion error removes the refresh spinner.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87388$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio87388 activity;

    public Audio87388$PlaylistManagerReceiver(Audio87388 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// This is worked out before activity.playlist is replaced, so it compares the service
        	// against the list that was on screen. A service with no playlist counts as playing
        	// this one.
        	boolean playingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        	// Modes come from preferences rather than the loaded file, so the stored choices
        	// override whatever the file held.
        	RepeatMode repeatMode = activity.getRepeatMode();
        	PlayOrder shuffleMode = activity.getShuffleMode();
	        Playlist playlist = Audio87388_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
                activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(shuffleMode);
        		activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
      	    	activity.updateShuffleIndicator(activity.getShuffleMode());
      	    	activity.updateRepeatIndicator(activity.getRepeatMode());
      	    	// Only the loaded branch writes the playlist back; expandPlaylist already asks the
      	    	// manager to save after expanding.
      	    	activity.savePlaylist();
	        	if (playingThisPlaylist) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	        	}
		    	activity.updateSeekBar();
		    	boolean paused = activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused;
				// The progress ticker is started when the service is paused on this list.
				if (paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
		    }
        } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No playlist came back, so the manager is asked to rebuild it from the resource
        	// arrays.
        	activity.expandPlaylist();
        } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean playingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        	RepeatMode repeatMode = activity.getRepeatMode();
        	PlayOrder shuffleMode = activity.getShuffleMode();
	        Playlist playlist = Audio87388_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
                activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(shuffleMode);
        		activity.applyPlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
      	    	activity.updateShuffleIndicator(activity.getShuffleMode());
      	    	activity.updateRepeatIndicator(activity.getRepeatMode());
	        	if (playingThisPlaylist) {
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.refresh();
	        	}
		    }
	    	// This runs even when no playlist came back, so the spinner doesn't stay on after an
	    	// expansion broadcast.
	    	activity.hideRefreshing();
        } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.teldelor.devro.ahlam01.Audio87388.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String status = intent.getStringExtra("com.teldelor.devro.ahlam01.PlaylistManager.extra.STATUS");
            if (status != null) {
            	// valueOf throws on a status name that isn't a PlaylistStatus constant;
            	// ERROR_EXPANDING is the only status that gets a reaction here.
            	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
	                case ERROR_EXPANDING:
	                	activity.hideRefreshing();
	                	break;
		        	default:
		        		break;
                }
            }
        }
    }

}
