package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
  
  private final AudioActivity owner; //reference to parent

  DialogCancelTaskListener(AudioActivity activity) {
    this.owner = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no task, cancelling the dialog changes nothing. cancel(true) may interrupt the worker
    // thread, and onPostExecute then does not run.
    if (owner.syncTask != null) {
      owner.syncTask.cancel(true);
      owner.displayProgressBar();
      owner.resetBlinker();
      owner.removeDialog(3);
    }
  }
}
