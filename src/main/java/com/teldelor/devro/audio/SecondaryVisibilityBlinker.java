package com.teldelor.devro.audio;

import android.view.View;

final class SecondaryVisibilityBlinker implements Runnable {

  private final AudioActivity2 owner; //reference to parent

  SecondaryVisibilityBlinker(AudioActivity2 activity) {
    this.owner = activity;
  }

  @Override
  public final void run() {
    // Each run applies the flag and then flips it, so runs alternate visible and invisible. With
    // no view, nothing changes.
    if (owner.blinkView != null) {
      if (owner.blinkVisible) {
        owner.blinkView.setVisibility(View.VISIBLE);
      }
      else {
        owner.blinkView.setVisibility(View.INVISIBLE);
      }
            
      owner.blinkVisible = owner.blinkVisible ? false : true;
    }
  }
}
