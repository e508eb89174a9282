/*
 * When a dialog is cancelled while a track-info task is set, cancels it with interruption, drops
 * the task and pending item, and removes the loading dialog. With no task set it does nothing.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
  
  private final Audio87394 owner; //reference to parent

  DialogCancelTaskListener(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (owner.trackInfoTask != null) {
      owner.trackInfoTask.cancel(true);
      owner.trackInfoTask = null;
      owner.pendingTrackInfo = null;
      owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
    }
  }
}
