package com.teldelor.devro.audio;

/**
 * Opens dialog 2 with only the item's title and URL. Here the info task is cleared before the fields
 * are set, unlike in the listeners.
 */
final class ApplyTrackInfoRunnable
  implements Runnable
{

    final Audio87382 audio;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio87382 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUrl();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
