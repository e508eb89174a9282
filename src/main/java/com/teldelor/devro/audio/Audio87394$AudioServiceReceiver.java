/*
 * Turns the audio service's broadcasts into screen updates for an Audio87394, and acts only while
 * the service is on that screen's playlist. A state change resets or refreshes the seek bar, the
 * time label, the title and the play/pause buttons, starts or stops the blinking ticker, and then
 * redraws the list rows. Position changes move the bar and the time label, title changes set the
 * status line, and errors show their message as the title.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio87394$AudioServiceReceiver extends BroadcastReceiver {
	final Audio87394 activity;
	
	/**
	 * Keeps the activity whose fields and methods every branch reads and writes; onStart builds
	 * one of these for each registration.
	 */
	public Audio87394$AudioServiceReceiver(Audio87394 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service is on another list, or before it is bound, are
		// dropped so they cannot overwrite this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
				// valueOf throws on a missing or unknown name, so the extra must carry the name of
				// a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Stopped:
					// The bar is looked up again here because onStop nulls the cached reference.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
	        		activity.setCurrentTimeText("0:00");
	    	        activity.updatePlayPauseButtons(false);
			        // A ticker left running from a pause is stopped and the time label forced
			        // visible, so a blink cannot leave the label hidden.
			        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
			        	activity.progressTicker.stop();
			        	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
	    	        // The title is blanked unless it already shows the no_track text.
	    	        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    	        	activity.setTrackTitle("");
	    	        }
					break;
		
				case Preparing:
        			if (activity.audioService != null) {
        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
        			}
        	        activity.updatePlayPauseButtons(true);
			        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
			        	activity.progressTicker.stop();
			        	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
			        if (activity.seekBar != null) {
					    activity.seekBar.setProgress(0);
			        }
		    		activity.setCurrentTimeText("0:00");
					break;
		
				case Playing:
	        		// refreshSeekBar sets the bar's max and position and posts the once-a-second
	        		// redraw.
	        		activity.refreshSeekBar();
	    	        activity.updatePlayPauseButtons(true);
			        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
			        	activity.progressTicker.stop();
			        	activity.currentTimeView.setVisibility(View.VISIBLE);
			    	}
					break;
		
				case Paused:
	    	        activity.updatePlayPauseButtons(false);
			        // Only the paused state starts the ticker, which blinks the current time.
			        if (activity.progressTicker != null) {
			        	activity.progressTicker.start();
			    	}
					break;
		
				default:
					break;
				}
        		// The rows are redrawn after every state change so the adapter can show the new
        		// state.
        		BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
        		if (listAdapter != null) {
        			listAdapter.notifyDataSetChanged();
        		}
			} else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
		    		// A broadcast without a position extra reads as 0 and resets the bar and the
		    		// label.
		    		int seekPos = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
		    		activity.setCurrentTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// A missing or empty text falls back to the no_track string.
				String text = activity.getString(R.string.no_track);
				String extraText = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");
				if ((extraText != null) && (extraText.length() != 0)) {
					text = extraText;
					
					// A stopped service keeps the blank status instead of the new text
					
					if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				
				activity.setTrackTitle(text);
			} else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
	        	// When the error carries no message, the current title stays.
	        	String mesg = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
	        	if (mesg != null) {
	        		activity.setTrackTitle(mesg);
	        	}
			}
		}
    }
}
