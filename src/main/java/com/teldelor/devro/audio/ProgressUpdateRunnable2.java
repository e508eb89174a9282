/*
 * Copies the player's position into the seek bar and time label. While the player is playing, it
 * posts positionUpdater again after 1000 ms. Once the player stops playing, no repost happens and
 * the updates stop.
 */
package com.teldelor.devro.audio;

final class ProgressUpdateRunnable2
  implements Runnable
{

    final Audio87382 audio;

    ProgressUpdateRunnable2(Audio87382 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 shows "0:00" rather than formatting -1. The bar still receives
                // -1.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // The repost goes through the seek bar's handler, so nothing is rescheduled when
                // the seek bar is null.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
            }
    }
}
