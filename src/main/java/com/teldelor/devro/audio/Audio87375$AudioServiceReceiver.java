/*
 * Turns playback-service broadcasts into screen updates on the activity: the seek bar, the time
 * labels, the play and pause buttons, the title text and progressTicker. A broadcast is acted on
 * only while the service is playing the playlist this screen shows. State changes also redraw the
 * list rows. Position changes move the bar and the time text, and text and error broadcasts
 * replace the title. The activity registers the receiver in onStart and unregisters it in onStop.
 * Any action without a branch here, such as TRACK_CHANGED from the activity's filter, falls
 * through with no effect.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio87375$AudioServiceReceiver extends BroadcastReceiver {

    final Audio87375 activity;

    /**
     * Keeps the activity whose package-private fields (seekBar, progressTicker, timeCurrent,
     * statusText, audioService) each branch reads and writes directly.
     */
    public Audio87375$AudioServiceReceiver(Audio87375 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingCurrentPlaylist returns false when audioService or playlist is null, or when
        // the two playlists don't match. In that case every broadcast, including errors, is
        // dropped, so news about another playlist never changes this screen.
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.teldelor.devro.ahlam01.broadcast.STATE_CHANGED".equals(action)) {
                String playbackStateValue = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.STATE");
                // Enum valueOf throws NullPointerException if the STATE extra is missing and
                // IllegalArgumentException if it names no PlaybackState constant.
                PlaybackState playbackState = PlaybackState.valueOf(playbackStateValue);

                switch (playbackState) {
                    case Stopped: {
                        // onStop clears seekBar, so it is looked up again here before being reset
                        // to the start.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it isn't already the no_track text, so a
                        // "no track" message shown earlier stays on screen after the stop.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;
                    }

                    // A new track is starting: the service's now-playing text becomes the title,
                    // the pause button shows, and the bar and time restart at zero.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;
                    }

                    case Playing: {
                        // updateSeekBar reads the duration and position from the service and,
                        // while it is playing, posts positionUpdater one second later.
                        activity.updateSeekBar();

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrent != null)) {
                            activity.progressTicker.stop();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        break;
                    }

                    // Paused starts progressTicker; every other handled state stops it and makes
                    // timeCurrent visible.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }

                        break;
                    }

                    // Other states leave the buttons and progressTicker as they are but still
                    // reach the row redraw below.
                    default: {
                        break;
                    }
                }

                // The cast requires the list adapter to be a BaseAdapter; a null adapter skips the
                // redraw.
                BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();

                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.teldelor.devro.ahlam01.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, neither the bar nor the time text is updated. A missing
                // SEEK_POSITION extra counts as 0 and resets both.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.teldelor.devro.ahlam01.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.teldelor.devro.ahlam01.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newText = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.NOW_PLAYING_TEXT");

                // A null or empty text becomes the no_track string. The stopped-state check that
                // follows compares statusText against that same string.
                if ((newText == null) || (newText.length() == 0)) {
                    newText = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlaybackState.Stopped) &&
                        (activity.statusText != null) &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // Once stopped, clear the title instead of showing the new text.
                    newText = "";
                }

                activity.setTrackTitle(newText);
            } else if ("com.teldelor.devro.ahlam01.broadcast.ERROR".equals(action)) {
                // An error broadcast without a message leaves the title unchanged.
                String newText = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE");

                if (newText != null) {
                    activity.setTrackTitle(newText);
                }
            }
        }
    }
}
