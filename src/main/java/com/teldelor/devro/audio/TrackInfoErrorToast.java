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
    // On failure the loading dialog is removed, the track dialog is not shown and showingTrackInfo
    // is left unchanged.
    owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
    Toast t = Toast.makeText(owner, R.string.unable_to_get_track_info,
                               Toast.LENGTH_LONG);
    t.show();
  }
}
