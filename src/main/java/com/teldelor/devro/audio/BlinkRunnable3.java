package com.teldelor.devro.audio;

import android.view.View;

final class BlinkRunnable3
  implements Runnable
{

    final Audio87382 audio;

    BlinkRunnable3(Audio87382 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        // Shows or hides the time label from timeVisible, then inverts the flag. INVISIBLE
        // keeps the label's space, so the layout does not shift.
        if(audio.currentTimeView != null)
        {
            if(audio.timeVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.timeVisible = !audio.timeVisible;
        }
    }
}
