/*
 * Cancelling the dialog clears the owner's showingTrackInfo flag, which the track-info callbacks
 * set before showing dialog 2.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DismissFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio87399 owner;

    DismissFlagCancelListener2(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
