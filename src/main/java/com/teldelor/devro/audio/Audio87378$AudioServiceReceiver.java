/*
 * Turns playback broadcasts from the audio service into updates of the playlist screen's seek bar,
 * time text, play and pause buttons, track title and list rows. Every broadcast is ignored unless
 * the screen's playlist matches the one the service holds, as checked by isCurrentPlaylistPlaying.
 * STATE_CHANGED parses the state name and adjusts the controls for that state, then redraws the
 * list; POSITION_CHANGED moves the seek bar and current time; NOW_PLAYING_TEXT_CHANGED and ERROR
 * set the title. The activity creates and registers it in onStart and unregisters it in onStop,
 * and it reads and writes the activity's package-visible fields directly.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio87378$AudioServiceReceiver extends BroadcastReceiver {
    final Audio87378 activity;

    public Audio87378$AudioServiceReceiver(Audio87378 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a different playlist the service may be playing must not touch this
        // screen's controls.
        if (this.activity.isCurrentPlaylistPlaying()) {
            if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException if the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    // Stopping the ticker and forcing the time view visible leaves the current
                    // time shown, whatever visibility the ticker left it in.
                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    // A track that is being prepared starts again from zero, so the seek bar and
                    // time are reset before any position arrives.
                    activity.setCurrentTimeText("0:00");
                    break;
                case Playing:
                    // updatePlaybackUi reloads duration, position and the seek listener from the
                    // service for the track that has just started.
                    activity.updatePlaybackUi();
                    activity.updatePlayButtons(true);
                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    if (activity.progressTicker != null) {
                        // The ticker runs only in the Paused state; Preparing, Playing and Stopped
                        // all stop it.
                        activity.progressTicker.start();
                    }
                    break;
                case Stopped:
                    // The seek bar field may still be null here, so it is looked up before being
                    // reset to zero.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayButtons(false);
                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared on stop unless it already shows the no-track text, the
                    // same test the NOW_PLAYING_TEXT_CHANGED branch uses.
                    if ((activity.statusText != null) && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change, including unknown states, so the
                // adapter can show the new state on the current row.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same units as the seek bar maximum, which
                    // updatePlaybackUi sets from getDuration; a missing extra gives 0.
                    int pos = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. A non-empty text while the
                // service is stopped blanks the title unless it already reads no-track; for
                // example, stopped with title "Listening to X" and new text "Y" gives "".
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        boolean ignore = activity.audioService.getState() == PlaybackState.Stopped;
                        if (ignore && (activity.statusText != null) && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.teldelor.devro.ahlam01.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
