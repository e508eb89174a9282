package com.teldelor.devro.audio;

import android.widget.ScrollView;

/**
 * Runnable for restoring the scroll position.
 */
final class ScrollToLinePosition implements Runnable {
  
  private final ScrollView scrollView; //reference to scroll view
  private final Audio87394 owner; //reference to parent

  ScrollToLinePosition(Audio87394 activity, ScrollView scrollView) {
    this.owner = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // trackInfoScrollY is read when run, not when built, so the latest value is used. x is always 0.
    scrollView.scrollTo(0, owner.trackInfoScrollY);
  }
}
