/*
 * Resets showingTrackInfo on any button click. The which argument is ignored, so every button has
 * the same effect.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DismissFlagClickListener
  implements DialogInterface.OnClickListener
{

    final Audio87382 audio;

    DismissFlagClickListener(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
