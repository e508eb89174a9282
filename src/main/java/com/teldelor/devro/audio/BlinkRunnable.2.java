package com.teldelor.devro.audio;

/**
 * Toggles the visibility of the blinking view.
 */

final class BlinkRunnable implements Runnable {

    final Audio87376 activity;

    BlinkRunnable(Audio87376 audio)
    {
        activity = audio;
    }

    @Override
    public final void run()
    {
        // Each run applies the current flag (0 visible, 4 invisible) and then flips it, so runs
        // alternate. With no view the flag is untouched.
        boolean nextVisible = true;
        if(activity.blinkView != null)
        {
            if(activity.blinkVisible)
                activity.blinkView.setVisibility(0);
            else
                activity.blinkView.setVisibility(4);
            Audio87376 target = activity;
            if(activity.blinkVisible)
                nextVisible = false;
            target.blinkVisible = nextVisible;
        }
    }
}
