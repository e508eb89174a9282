package com.teldelor.devro.audio;

final class TrackInfoCallbackBackup implements TrackInfoListener
{
    final Audio87388 player;
    final AudioItem item;

    TrackInfoCallbackBackup( Audio87388 player, AudioItem item )
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo( TrackInfo info )
    {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        player.removeDialog( 3 );

        // Reset first so nothing from an earlier track survives.
        player.trackInfoItem = null;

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

        // Set before the task is released and the dialog shows; the listeners clear it again.
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog( 2 );
    }
}
