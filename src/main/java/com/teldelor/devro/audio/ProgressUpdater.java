/*
 * Runnable that copies the audio service's position into the seek bar and time label. It reposts
 * itself every second while the service plays.
 */
package com.teldelor.devro.audio;

/**
 * Playback progress runnable.
 */

final class ProgressUpdater implements Runnable {

    final Audio87375 activity;

    ProgressUpdater(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }
                // The chain of posts ends as soon as the service stops playing; updates resume
                // only when something posts positionUpdater again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else
            {
                // A missing seek bar or service does nothing.
            }
    }
}
