package com.teldelor.devro.audio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the info view.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Audio87399 owner;
    final ScrollView view;

    ScrollToPositionRunnable(Audio87399 owner, ScrollView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        // Horizontal offset is always reset to 0.
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
