/*
 * Clears the owner's showingTrackInfo flag on a dialog click, whichever button was pressed.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
  private final Audio87394 owner;

  DialogOkListener(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    owner.showingTrackInfo = false;
  }
}
