package com.teldelor.devro.audio;

/**
 * Task which shows the track info dialog with only the item's own title and
 * details, without any additional track information.
 */
final class FallbackTrackInfoTask implements Runnable
{
    final Audio87386 player;
    final AudioItem item;

    FallbackTrackInfoTask( Audio87386 player, AudioItem item )
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first; dialog 2 is shown only after every field is set.
        player.removeDialog( 3 );

        player.pendingItem = null;
        // The task is cleared here before showingTrackInfo becomes true, whereas TrackInfoCallback
        // clears it after.
        player.trackInfoTask = null;

        // Show the item name.
        player.trackInfoTitle = item.getTitle();

        // No additional data, either.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";

        // No Shoutcast data.
        player.trackInfoShoutcast = "";

        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.showDialog( 2 );
    }
}
