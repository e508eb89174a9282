/*
 * Moves the seek bar and the current-time text to the service's playback position, and reposts
 * itself every second while playing.
 */
package com.teldelor.devro.audio;

final class PositionRunnable implements Runnable {
    final Audio87375 audio;

    PositionRunnable(Audio87375 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService == null) {
            // nothing to update without the service
        } else if (this.audio.seekBar == null) {
        } else {
            int position = this.audio.audioService.getPosition();
            // A position of -1 sets the bar to -1 and shows 0:00 instead of a formatted time.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText("0:00");
            }
            if (this.audio.audioService.isPlaying()) {
                // Once the service stops playing, no further update is posted, so the loop ends.
                this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000);
            }
        }
    }
}
