/*
 * Starts an animation on a view that it holds only weakly, so a queued run does not keep the view
 * alive.
 */
package com.teldelor.devro.audio;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        // The start is skipped if the view was collected, no animation was given, or the view is
        // GONE; an INVISIBLE view still gets it.
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}
