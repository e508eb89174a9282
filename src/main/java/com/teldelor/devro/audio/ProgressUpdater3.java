package com.teldelor.devro.audio;

final class ProgressUpdater3 implements Runnable {
  
  private final AudioActivity owner; //reference to parent

  ProgressUpdater3(AudioActivity activity) {
    this.owner = activity;
  }

  @Override
  public final void run() {
    if (owner.audioService == null) {
      return;
    }
      
    // Without a seek bar the loop ends, since only this branch reschedules the task. It also stops
    // once playback does.
    if (owner.seekBar != null) {
      int position = owner.audioService.getPosition();
      
      // -1 means the service has no position; the time text then shows 0:00.
      if (position != -1) {
        owner.seekBar.setProgress(position);
        owner.setTimeString(AudioActivity.formatTime(position));
      }
      else {
        owner.seekBar.setProgress(position);
        owner.setTimeString("0:00");
      }
      
      //Repeat every second while playing:
      if (owner.audioService.isPlaying())
        owner.seekBar.postDelayed(owner.progressTask, 1000L);
    }
    else {
      AudioActivity.getTag();
    }
  }
}
