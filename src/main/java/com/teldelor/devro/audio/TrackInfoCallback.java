package com.teldelor.devro.audio;

/**
 * Track information callback. Receives the fetched track information, or
 * null if there is none, and shows it in the track info dialog.
 */
final class TrackInfoCallback implements TrackInfoListener
{
    final Audio87386 player;
    final AudioItem item;

    TrackInfoCallback( Audio87386 player, AudioItem item )
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( TrackInfo info )
    {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        player.removeDialog( 3 );

        // Reset first so nothing from an earlier track survives; every field is then set
        // explicitly.
        player.pendingItem = null;

        // Show the item name.
        player.trackInfoTitle = item.getTitle();

        // If we have additional data, show that as well.
        if( info != null )
        {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        }
        else
        {
            // A null info leaves empty strings, not nulls, in artist, album and year.
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // No Shoutcast data.
        player.trackInfoShoutcast = "";

        player.trackInfoDescription = item.getDescription();

        // Set before the task is cleared and the dialog shows; the cancel and click listeners clear
        // it again.
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog( 2 );
    }
}
