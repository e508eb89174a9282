/*
 * Copies the service's playback position into the seek bar and the time text. It reposts
 * activity.seekUpdater after 1000 ms only while the service reports playing, so the update loop
 * ends when playback stops. Without a service or a seek bar, a run does nothing.
 */
package com.teldelor.devro.audio;

final class ProgressUpdateRunnable implements Runnable {
    final Audio87378 activity;

    ProgressUpdateRunnable(Audio87378 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getPosition();

                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    // -1 means no position; that case shows "0:00" instead of a formatted time.
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            }
        }
    }
}
