/*
 * Copies the playback position into the owner's seek bar and time label. While the service is
 * playing, it posts the owner's progressUpdater again after 1000 ms, which repeats the update
 * every second.
 */
package com.teldelor.devro.audio;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio87399 owner;

    ProgressUpdateRunnable3(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.audioService == null) {
            return;
        }
        if (this.owner.seekBar == null) {
            return;
        }
        int progress = this.owner.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, but the label shows 0:00.
        if (progress != -1) {
            this.owner.seekBar.setProgress(progress);
            this.owner.setCurrentTime(TimeFormatter.format(progress));
        } else {
            this.owner.seekBar.setProgress(progress);
            this.owner.setCurrentTime("0:00");
        }
        if (this.owner.audioService.isPlaying()) {
            this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
        }
    }
}
