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

        Audio87386.resetTrackInfo( player );
        // Buttons are updated here before showingTrackInfo becomes true, whereas TrackInfoCallback
        // updates them after.
        Audio87386.updateTrackInfoButtons( player );

        // Show the item name.
        player.trackInfoTitle = item.getTitle();

        // No additional data, either.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";

        // No Shoutcast data.
        player.trackInfoShoutcast = "";

        player.trackInfoDetails = item.getDescription();

        // Update the fields.
        Audio87386.updateTrackInfoFields( player );
        player.showingTrackInfo = true;

        player.showDialog( 2 );
    }
}
