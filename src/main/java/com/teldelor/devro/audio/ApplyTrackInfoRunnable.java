package com.teldelor.devro.audio;

/**
 * Opens dialog 2 with only the item's title and URL. Here clearTrackInfo runs before the fields
 * are set, unlike in the listeners.
 */
final class ApplyTrackInfoRunnable
  implements java.lang.Runnable
{

    final Audio87385 audio;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio87385 owner, AudioItem audioitem)
    {
        super();
        audio = owner;
        item = audioitem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.hideTrackInfoProgress();
        audio.clearTrackInfo();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        audio.applyTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
