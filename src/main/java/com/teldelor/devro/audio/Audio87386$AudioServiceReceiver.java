/*
 * Keeps the activity's player controls in step with the audio service's broadcasts. A state change
 * switches the play and pause buttons, the blinking position and the title, and then redraws the
 * list. Position ticks move the seek bar and the time text, and text or error broadcasts set the
 * title. Every broadcast is ignored unless the activity's playlist matches the one the service
 * holds, so playback of another list never changes this screen.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio87386$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The owning activity, whose package-private fields and methods are read and written directly
	 * on each broadcast.
	 */
	final Audio87386 activity;

	public Audio87386$AudioServiceReceiver(Audio87386 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (activity.isPlaylistPlaying()) {
			if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
				// get the player state
				String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
				// valueOf needs the extra to be the exact name of a PlaybackState constant; a
				// missing or different name throws.
				PlaybackState state = PlaybackState.valueOf(stateName);				
				switch (state) {
					case Preparing:
						// A new track is starting, so the title is taken from the service and the
						// position goes back to the start at 0:00.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);	
						activity.stopPositionBlink();
						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");		
						break;
					case Stopped:
						activity.resetPosition();
						activity.updatePlayPauseButtons(false);
						activity.stopPositionBlink();
						// A stopped player clears the title, unless the title is already the
						// no_track placeholder, which is kept.
						if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false))
							activity.setTrackTitle(""); 
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopPositionBlink();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startPositionBlink();
						break;
					default:						
						break;
				}
				// Rows are redrawn after every state change, whichever branch ran.
				BaseAdapter adapterBase = (BaseAdapter)activity.getListAdapter();
				if (adapterBase != null)
					adapterBase.notifyDataSetChanged();
			}
			
			else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {	
				if (activity.seekBar != null) {
					// A missing position extra counts as 0, which puts the bar at its start.
					int position = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			
			else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {						
				String status = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");			
				// Empty or missing text shows the no_track placeholder. Otherwise, while the
				// service is stopped, the title is blanked unless the placeholder is already
				// shown.
				if ((status == null) || (status.length() == 0))
					status = activity.getString(R.string.no_track);
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false))
					status = ""; // don't show the title when the player is stopped
				activity.setTrackTitle(status);
			}
			else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {	
				// nothing to do when the track changes
			}				
			
			else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {						
				String msg = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");	
				// An error without a message leaves the current title in place.
				if (msg != null)
					activity.setTrackTitle(msg);
			}
		}
	} 
}
