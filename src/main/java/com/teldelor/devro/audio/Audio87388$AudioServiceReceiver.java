/*
 * Turns the playback service's broadcasts into updates of the activity's controls. Play-state
 * changes drive the play/pause buttons, seek bar, time text and ticker; position, now-playing text
 * and error broadcasts set the seek bar, time and title. Every branch writes straight into the
 * activity's fields and views, so the activity passed in must be the one that registered this
 * receiver.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio87388$AudioServiceReceiver extends BroadcastReceiver {

    final Audio87388 activity;

    public Audio87388$AudioServiceReceiver(Audio87388 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped unless the activity's playlist matches the service's, so playback
        // of another list never touches this screen's controls.
        if (activity.isPlayingPlaylist()) {
        	if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
        		String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
        		// valueOf throws if the extra is missing or names no PlaybackState constant, so
        		// the service must send an enum name exactly.
        		PlaybackState state = PlaybackState.valueOf(stateName);
        		switch (state) {
    			case Playing:
    				activity.updateSeekBar();
    				activity.updatePlayPauseButtons(true);
    				// On leaving the paused state, the ticker is stopped and the current-time view
    				// is made visible again, whatever state the ticker left it in.
    				if (activity.progressTicker != null && activity.timeCurrentView != null) {
    					activity.progressTicker.stop();
    					activity.timeCurrentView.setVisibility(View.VISIBLE);
    				}
    				break;    	
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
    				activity.updatePlayPauseButtons(true);
    				if (activity.progressTicker != null && activity.timeCurrentView != null) {
    					activity.progressTicker.stop();
    					activity.timeCurrentView.setVisibility(View.VISIBLE);
    				}
    				if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
    				break;
    			case Paused:
    				activity.updatePlayPauseButtons(false);
    				// Paused is the only handled state that starts the ticker; the other three
    				// stop it.
    				if (activity.progressTicker != null) {
    					activity.progressTicker.start();
    				}
    				break;
    			case Stopped:
    				// onStop nulls the seek bar, so it is looked up again here before being reset.
    				if (activity.seekBar == null) {
    					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    				}
    				if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
    				if (activity.progressTicker != null && activity.timeCurrentView != null) {
    					activity.progressTicker.stop();
    					activity.timeCurrentView.setVisibility(View.VISIBLE);
    				}
    				String noTrackText = activity.getString(R.string.no_track);
    				// The title is cleared only when it isn't already the no-track string, so that
    				// message stays on screen.
    				if (activity.statusText != null && !activity.statusText.equals(noTrackText)) {
    					activity.setTrackTitle("");
    				}
    				break;
    			}
        		// Rows are redrawn on every state change so the list's per-track state follows the
        		// service.
        		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	} else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
        		if (activity.seekBar != null) {
        			// The position defaults to 0 when absent and feeds both the seek bar and the
        			// formatted current time.
        			int position = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
        			activity.setCurrentTimeText(TimeFormatter.format(position));
        		}
        	} else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");
                String noTrackText = activity.getString(R.string.no_track);
                // Empty or missing text becomes the no-track string; while the service is stopped,
                // any other text is blanked unless the title already shows no-track.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                	nowPlayingText = noTrackText;
                } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                	if (activity.statusText != null && !activity.statusText.equals(noTrackText)) {
                		nowPlayingText = "";
                	}
                }
                activity.setTrackTitle(nowPlayingText);
        	} else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
        		String errorMessage = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
        		// An error without a message leaves the title unchanged.
        		if (errorMessage != null) {
        			activity.setTrackTitle(errorMessage);
        		}
        	}
        }
    }

}
