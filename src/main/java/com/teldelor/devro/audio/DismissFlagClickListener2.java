/*
 * Any button click on the dialog clears the owner's showingTrackInfo flag, which the track-info
 * callbacks set before showing dialog 2.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DismissFlagClickListener2 implements DialogInterface.OnClickListener {
    final Audio87399 owner;

    DismissFlagClickListener2(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
