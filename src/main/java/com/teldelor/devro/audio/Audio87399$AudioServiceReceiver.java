/*
 * Turns playback broadcasts from the audio service into updates on the owning list screen: the
 * seek bar, the time labels, the play and pause buttons, the track title and the list rows. Every
 * action is ignored unless the screen's playlist matches the one the service holds, as judged by
 * isPlayingPlaylist. Each instance reads and writes the screen's package-visible fields directly.
 * The screen registers it in onStart and unregisters it in onStop.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service
 */
public class Audio87399$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields and methods every branch below reads and writes.
	 */
	final Audio87399 activity;

	public Audio87399$AudioServiceReceiver(Audio87399 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about another playlist, or ones that arrive before the service is bound, have
		// no effect.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");

				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				// The default branch only covers constants that have no case here.
				switch(PlaybackState.valueOf(stateName)) {
				case Stopped:
					// onStop clears the seek bar reference, so it is looked up again before being
					// reset to zero.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Clears a shown title, such as a track name or error text. A status that is
					// null or equals the no_track text is left in place.
					if ((activity.statusText != null) && (!activity.statusText.equals(
							activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;

				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;

				case Playing:
					// updateSeekBar reads the duration and position from the service and schedules
					// the progress updater while the service is playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused is the only state that starts the progress ticker. Stopped, Preparing
				// and Playing stop it and show the current time.
				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;

				default:
					break;
				}

				// Redraws the rows after every state change, whichever state arrived.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while the seek bar reference is null, for example
				// after onStop cleared it.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");
				// An empty or missing title shows the no_track text. A title that arrives while
				// the service is Stopped is blanked when the shown status is a real title. If the
				// shown status is null or no_track, the new title is shown instead.
				if ((trackTitle == null) || (trackTitle.length() == 0)) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped) {
					if ((activity.statusText != null) &&
							(!activity.statusText.equals(activity.getString(
									R.string.no_track)))) {
						trackTitle="";
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
				// Error text replaces the title only when the extra is present.
				String message = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}				
		}		
	}
}
