/*
 * Runnable that sets the ScrollView to horizontal 0 and the activity's trackInfoScrollY, with the
 * field read at run time, not at construction.
 */
package com.teldelor.devro.audio;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */

final class ScrollToPositionAlt implements Runnable {

    final Audio87375 activity;
    final ScrollView view;

    ScrollToPositionAlt(Audio87375 audio, ScrollView scrollView)
    {
        activity = audio;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
