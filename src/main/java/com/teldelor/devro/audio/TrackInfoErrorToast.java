package com.teldelor.devro.audio;

import android.widget.Toast;

/**
 * Displays an error toast.
 */
final class TrackInfoErrorToast implements Runnable {
  
  private final Audio87394 owner; //reference to parent

  TrackInfoErrorToast(Audio87394 activity) {
    this.owner = activity;
  }
  
  @Override
  public final void run() {
    // On failure dialog 3 is removed, the track dialog is not shown and dialogOpen is left
    // unchanged.
    owner.removeDialog(3);
    Toast t = Toast.makeText(owner, R.string.unable_to_get_track_info,
                               Toast.LENGTH_LONG);
    t.show();
  }
}
