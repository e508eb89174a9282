/*
 * Clears the owner's showingTrackInfo flag when a dialog is cancelled, so the track dialog is no
 * longer marked as shown.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

  private final Audio87394 owner; //reference to parent
  
  DialogCancelListener3(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    owner.showingTrackInfo = false;
  }
}
