package com.teldelor.devro.audio;

final class BlinkRunnable3
  implements java.lang.Runnable
{

    final Audio87382 audio;

    BlinkRunnable3(Audio87382 owner)
    {
        super();
        audio = owner;
    }

    public final void run()
    {
        // Shows or hides the time label from timeVisible, then inverts the flag. INVISIBLE (4)
        // keeps the label's space, so the layout does not shift.
        if(audio.currentTimeView != null)
        {
            boolean visible = audio.timeVisible;
            if(visible)
                audio.currentTimeView.setVisibility(0);
            else
                audio.currentTimeView.setVisibility(4);
            boolean toggled;
            if(!audio.timeVisible)
                toggled = true;
            else
                toggled = false;
            audio.timeVisible = toggled;
        }
    }
}
