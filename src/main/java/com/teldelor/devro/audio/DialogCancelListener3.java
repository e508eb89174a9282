package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

  private final AudioActivity owner; //reference to parent
  
  DialogCancelListener3(AudioActivity activity) {
    this.owner = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // A cancel (back press or outside touch) clears the flag the same way the OK button does.
    owner.dialogOpen = false;
  }
}
