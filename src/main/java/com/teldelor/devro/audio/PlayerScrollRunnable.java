/*
 * Scrolls the given ScrollView to x 0 and the y offset in trackInfoScrollY. The offset is read
 * when run() executes, not when the object is built.
 */
package com.teldelor.devro.audio;

import android.widget.ScrollView;

final class PlayerScrollRunnable
  implements Runnable
{

    final Audio87382 audio;
    final ScrollView scrollView;

    PlayerScrollRunnable(Audio87382 owner, ScrollView scrollview)
    {
        audio = owner;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
