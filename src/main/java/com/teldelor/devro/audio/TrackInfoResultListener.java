/*
 * Handles a track-info lookup result for one item. It closes dialog 3, fills title, artist, album
 * and year, and opens dialog 2. A null result leaves the item title with blank artist, album and
 * year.
 */
package com.teldelor.devro.audio;

final class TrackInfoResultListener
  implements TrackInfoListener
{

    final Audio87382 audio;
    final AudioItem item;

    TrackInfoResultListener(Audio87382 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks these fields so values from an earlier track do not show.
        if(trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Shoutcast text applies only to streams and is always blank here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUrl();
        audio.showingTrackInfo = true;
        // The task reference is cleared last, after every field, just before dialog 2 opens.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
