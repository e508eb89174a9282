/*
 * Resets showingTrackInfo when the dialog is cancelled, for example by the back key, instead of by
 * a button.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DismissFlagCancelListener
  implements DialogInterface.OnCancelListener
{

    final Audio87382 audio;

    DismissFlagCancelListener(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
