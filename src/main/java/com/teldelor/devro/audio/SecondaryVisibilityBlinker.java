/*
 * Shows or hides the current-time view according to timeVisible, then flips the flag. Repeated
 * runs therefore make the time blink.
 */
package com.teldelor.devro.audio;

import android.view.View;

final class SecondaryVisibilityBlinker implements Runnable {

  private final Audio87394 owner; //reference to parent

  SecondaryVisibilityBlinker(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void run() {
    if (owner.currentTimeView != null) {
      if (owner.timeVisible) {
        owner.currentTimeView.setVisibility(View.VISIBLE);
      }
      else {
        owner.currentTimeView.setVisibility(View.INVISIBLE);
      }
            
      // Sits inside the null check, so the flag only toggles while a view exists.
      owner.timeVisible = !owner.timeVisible;
    }
  }
}
