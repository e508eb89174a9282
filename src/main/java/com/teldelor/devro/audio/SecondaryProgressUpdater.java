package com.teldelor.devro.audio;

final class SecondaryProgressUpdater implements Runnable {
  
  private final AudioActivity2 owner; //reference to parent

  SecondaryProgressUpdater(AudioActivity2 activity) {
    this.owner = activity;
  }

  @Override
  public final void run() {
    if (owner.audioService == null) {
      return;
    }
      
    // Without a seek bar the loop ends, since only this branch reschedules the task. It also stops
    // once playback stops.
    if (owner.seekBar != null) {
      int position = owner.audioService.getPosition();
      
      // -1 means the service has no position; the time text then shows 0:00.
      if (position != -1) {
        owner.seekBar.setProgress(position);
        owner.setTimeString(AudioActivity2.formatTime(position));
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
      AudioActivity2.getTag();
    }
  }
}
