/*
 * Turns playback broadcasts from the audio service into updates on the player screen it holds.
 * Each broadcast is ignored unless the screen's playlist matches the one the service holds, so
 * playback of another playlist leaves these controls alone. State changes set the play and pause
 * buttons, reset or refresh the seek bar and time label, start or stop the blinking time label,
 * and repaint the list. Position, now-playing text and error broadcasts each update one part of
 * the screen. It reads and writes the activity's package-private fields directly, so those fields
 * must stay visible to this class.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio87382$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen that every broadcast updates; set once in the constructor.
     */
    final Audio87382 activity;

    public Audio87382$AudioServiceReceiver(Audio87382 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
                // The state extra must hold the exact name of a PlaybackState constant, since
                // Enum.valueOf throws for a missing or unknown name. A constant with no case below
                // skips straight to the list refresh.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // Paused shows the play button and starts the progress ticker. Every other handled
                // state stops the ticker and forces the time label visible, so the label is never
                // left hidden mid-blink.
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.progressTicker != null)
                        this.activity.progressTicker.start();
                    break;
                case Playing: {
                    // Playing re-reads duration and position from the service before the pause
                    // button is shown.
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.progressTicker != null
                            && this.activity.currentTimeView != null) {
                        this.activity.progressTicker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case Stopped:
                    // The seek bar field can be null, because onStop clears it, so it is looked up
                    // again before the position is reset to zero.
                    if (this.activity.seekBar == null)
                        this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                    if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
                    this.activity.setCurrentTime("0:00");
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.progressTicker != null
                            && this.activity.currentTimeView != null) {
                        this.activity.progressTicker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when it is not the no-track text, so that text
                    // stays in place after a stop.
                    if (this.activity.statusText != null
                            && !this.activity.statusText.equals(activity
                                    .getString(R.string.no_track)))
                        this.activity.setTrackTitle("");
                    break;
                // Preparing shows the service's now-playing text and the pause button, and resets
                // the bar and time to zero until the new track reports a position.
                case Preparing:
                    if (this.activity.audioService != null)
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.progressTicker != null
                            && this.activity.currentTimeView != null) {
                        this.activity.progressTicker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (this.activity.seekBar != null) this.activity.seekBar.setProgress(0);
                    this.activity.setCurrentTime("0:00");
                    break;
                }
                // Every state change repaints the rows, which may show per-track playback state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
            } else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar takes from the service's duration. A missing extra gives 0. A
                    // missing seek bar skips both the bar and the time label.
                    int position = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                    intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Otherwise, while the service
                // is stopped and the screen shows something other than the no-track text, the
                // title is blanked. For example, a stopped service reporting a track name while
                // the title shows that same name leaves the title empty.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlaybackState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(activity
                        .getString(R.string.no_track)))
                    nowPlayingText = "";
                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if (message != null) this.activity.setTrackTitle(message);
            }
        }
    }

}
