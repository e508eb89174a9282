/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, read at run time rather
 * than at construction, with x fixed at 0.
 */
package com.teldelor.devro.audio;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio87378 activity;
    final ScrollView    scrollView;

    ScrollToRunnable(Audio87378 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
