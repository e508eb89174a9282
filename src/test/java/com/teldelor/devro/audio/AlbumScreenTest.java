/*
 * Runs the same Robolectric tests once for each album screen and opens the screen the way a user
 * would: Main's list is tapped at the screen's row, and the intent Main starts is built into an
 * activity. Each test then drives the screen through clicks, menus and its context menu, and
 * checks the player, the cache, toasts and dialogs reached through Host. Host.run() follows each
 * action before anything is checked. Each parameter pairs a screen name, used only to label the
 * run, with the row that opens that screen.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the album screens, each run from Main: a tap on the album's row opens its screen.
 * Rows of the albums' data (res/values/arrays.xml): 0 and 1 bundled, 2 remote, 3 live.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreenTest {
    /**
     * Only the row decides which screen opens; the name appears only in the run's label.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Audio87375", 0}, {"Audio87378", 1}, {"Audio87382", 2}, {"Audio87386", 3}, {"Audio87388", 4}, {"Audio87394", 5}, {"Audio87399", 6}});
    }

    /**
     * The position in Main's list that opens this run's screen.
     */
    private final int row;
    /**
     * Kept so tests can recreate or stop the same activity later.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Reassigned after every recreate(), because the previous instance has been destroyed.
     */
    private SherlockListActivity screen;

    public AlbumScreenTest(String name, int row) {
        this.row = row;
    }

    @Before
    @SuppressWarnings("unchecked")
    public void openFromMain() throws Exception {
        Host.bind();
        // The ringtone jobs check external storage first, so storage is reported as mounted for
        // every run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView albums = main.getListView();
        // The adapter's own view is passed, so the click goes through Main's item listener with
        // both position and id equal to row.
        albums.performItemClick(albums.getAdapter().getView(row, null, albums), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen class is read from the started intent, so the test never names each screen's
        // class; the cast is unchecked, which is why the annotation is there.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible with the intent from Main.
        controller = Robolectric.buildActivity(type, intent).setup();
        screen = (SherlockListActivity) controller.get();
        // Runs the pending work once the screen is up, before any test begins.
        Host.run();
    }

    private AudioItem item(int position) {
        return (AudioItem) screen.getListAdapter().getItem(position);
    }

    private String text(Activity activity, int id) {
        // Both text helpers fail with ClassCastException when the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // performClick goes through the view's click listener, the same path a tap takes.
        screen.findViewById(id).performClick();
        Host.run();
    }

    private void menu(int id) throws Exception {
        // clickMenuItem passes an item with this id to the screen's options handling, without any
        // menu being shown.
        shadowOf(screen).clickMenuItem(id);
        Host.run();
    }

    /** Picks the entry of the group from the row's context menu, as a long press opens it. */
    private void contextItem(int position, int group) throws Exception {
        // Records the group of each entry the screen adds through add(group, id, order, title).
        List<Integer> groups = new ArrayList<>();
        // A dynamic proxy implements ContextMenu. Calls that return ContextMenu get the proxy back
        // so chained calls continue, and other calls get a fresh RoboMenuItem.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4) {
                        groups.add((Integer) args[0]);
                    }
                    return method.getReturnType() == ContextMenu.class ? proxy : new RoboMenuItem();
                });
        // The menu info carries position as both position and id, with no target view, just as a
        // long press on that row would.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        // Fails when the screen does not offer this entry for this row.
        assertTrue("entry " + group + " offered", groups.contains(group));
        // Only the id, which carries the row, and the group, which names the job, are set on the
        // chosen entry.
        RoboMenuItem entry = new RoboMenuItem(position);
        entry.setGroupId(group);
        screen.onContextItemSelected(entry);
        if (group != 13) {
            Host.run(); // a cancel is looked at before it runs
        }
    }

    /** Stores the status the album's playlist manager keeps while it works. */
    private void managerStatus(PlaylistStatus status) {
        // The preference file name is built from the screen's simple class name, so each album
        // keeps its own status. commit() writes at once, so the next recreate reads the new value.
        screen.getSharedPreferences("com.teldelor.devro.ahlam01." + screen.getClass().getSimpleName() + ".PlaylistManager", 0)
                .edit().putString("STATUS", status.name()).commit();
    }

    private String playing() {
        // Throws NullPointerException when the player has no current item.
        return Host.player.getCurrentItem().getTitle();
    }

    @Test
    public void listsTheAlbumOverItsBackground() {
        // Every album in these runs lists five tracks; track 2 can be downloaded and track 3 is a
        // live stream.
        assertEquals(5, screen.getListAdapter().getCount());
        assertEquals("First tone", item(0).getTitle());
        assertTrue(item(2).isDownloadable());
        assertTrue(item(3).getSource().isLive());
        // A drawable on the background view shows the background image was loaded.
        assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
    }

    @Test
    public void controlsPlayPauseStopStepAndTapATrack() throws Exception {
        // Playback is expected to be running once the screen is up, so pause is tested first.
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, Host.player.getState());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, Host.player.getState());
        click(R.id.next);
        assertEquals(item(1).getTitle(), playing());
        // The title view must follow the player's current track.
        assertEquals(playing(), text(screen, R.id.track_title));
        click(R.id.prev);
        assertEquals(item(0).getTitle(), playing());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, Host.player.getState());
        ListView list = screen.getListView();
        // A row tap plays that track even after stop.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.run();
        assertEquals(item(1).getTitle(), playing());
        assertEquals(PlaybackState.Playing, Host.player.getState());
    }

    @Test
    public void seekShowsTheTimesAndTheTimeBlinksWhilePaused() throws Exception {
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The first track's duration formats to "0:02", so it lasts between 2000 and 2999 ms.
        assertEquals("0:02", text(screen, R.id.time_total));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar); // a drag: screens seek as it moves or when it is let go
        // Progress is in milliseconds: 1500 is one and a half seconds, which formats as "0:01".
        seekBar.setProgress(1500);
        drag.onProgressChanged(seekBar, 1500, true);
        drag.onStopTrackingTouch(seekBar);
        Host.run();
        assertEquals(1500, Host.player.getPosition(), 50); // the tone plays on while the seek lands
        assertEquals("0:01", text(screen, R.id.time_current));
        click(R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // a last progress tick may restart it
        // Records whichever state the blink is in, because the number of ticks so far is not
        // fixed.
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One ProgressTicker interval of 500 ms must flip the visibility.
        assertNotEquals(shown, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second interval flips it back.
        assertEquals(shown, time.getVisibility());
        click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After play, the time view must be visible, whatever state the blink left it in.
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void shuffleAndRepeatSetTheModesWithIndicatorsAndToasts() throws Exception {
        // The box around each indicator takes the click, not the indicator image.
        click(R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, Host.player.getPlaylist().getPlayOrder());
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        // The first repeat click goes from OFF to ONE_TRACK, the next step in RepeatMode's order.
        click(R.id.indicator_repeat_box);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, Host.player.getRepeatMode());
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void goToCurrentTrackAnswersWithAToast() throws Exception {
        menu(R.id.goto_current_track);
        // Only the toast is checked, not any change in the list's position.
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshExpandsThePlaylistAgainUnderASpinner() throws Exception {
        // The options are built into a MenuBuilder so the refresh item and its action view can be
        // inspected.
        MenuBuilder options = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        MenuItem refresh = options.findItem(R.id.refresh);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // Right after the click the item shows an action view; after Host.run() the view is gone
        // and the list still holds five tracks.
        assertNotNull(refresh.getActionView());
        Host.run();
        assertNull(refresh.getActionView());
        assertEquals(5, screen.getListAdapter().getCount());
    }

    @Test
    public void trackInfoOfABundledARemoteAndALiveTrackAndTheError() throws Exception {
        // Robolectric's showDialog prepares a dialog only when it creates it, so each is removed after.
        contextItem(0, 6);
        // Group 6 opens the track info dialog, which has id 2, for row 0.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(item(0).getTitle(), text(info, R.id.title_text));
        // The last row is the item's description on some screens and its location on others.
        String last = text(info, R.id.description_text);
        assertTrue(last, last.equals(item(0).getDescription()) || last.equals(item(0).getUrl()));
        // For the remote track's URL, the shadow retriever answers only with the tags added here,
        // artist and year.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(item(2).getUrl(), new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(item(2).getUrl(), new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        screen.removeDialog(2);
        contextItem(2, 6);
        info = ShadowDialog.getLatestDialog();
        // The remote track's info comes from the tags set above.
        assertEquals("Remote Artist", text(info, R.id.artist_text));
        assertEquals("2001", text(info, R.id.year_text));
        screen.removeDialog(2);
        // The live row shows the song title and the stream status rather than file tags.
        contextItem(3, 6);
        info = ShadowDialog.getLatestDialog();
        assertTrue(text(info, R.id.title_text).endsWith(StandInServer.SONG_TITLE));
        assertTrue(text(info, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        screen.removeDialog(2);
        // Dialog 3, shown on its own without any request from the context menu, must end in one of
        // the two error toasts.
        screen.showDialog(3);
        Host.run();
        assertTrue(Arrays.asList(screen.getString(R.string.unable_to_get_track_info),
                screen.getString(R.string.error_could_not_get_selected_track_name)).contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setsATrackAsRingtoneNotificationAndAlarmButNotALiveStream() throws Exception {
        // Groups 1, 2 and 3 map in order to ringtone, notification and alarm, which is why
        // types[group - 1] is used.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int group = 1; group <= 3; group++) {
            contextItem(0, group);
            // A non-null default shows that a sound was set for that type.
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, types[group - 1]));
        }
        // The live row with the alarm entry is refused with a toast that names the alarm sound.
        contextItem(3, 3);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesTheAppFromTheActionBarAndATrackFromItsMenu() throws Exception {
        // The package manager is given one activity for plain-text ACTION_SEND, so the share list
        // has exactly one entry.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo target = new ResolveInfo();
        target.nonLocalizedLabel = "Mail";
        target.activityInfo = new ActivityInfo();
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.packageName = target.activityInfo.applicationInfo.packageName = "org.example.mail";
        target.activityInfo.name = "org.example.mail.Share";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(send, target);
        MenuBuilder options = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(options);
        MenuItem share = options.findItem(R.id.share);
        // Opening the share item prepares its submenu, and its first and only entry is then
        // chosen.
        options.performItemAction(share, 0);
        ((MenuBuilder) share.getSubMenu()).performItemAction(share.getSubMenu().getItem(0), 0);
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.mail.Share", shared.getComponent().getClassName());
        // The shared text is the listening_to string filled with the first track's title.
        assertEquals(screen.getString(R.string.listening_to, item(0).getTitle()), shared.getStringExtra(Intent.EXTRA_TEXT));
        // Group 4 shares one track; only the action and the title in the text are checked.
        contextItem(1, 4);
        shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(item(1).getTitle()));
    }

    @Test
    public void downloadsARemoteTrackCancelsPlaysTheCachedCopyAndDeletesIt() throws Exception {
        String url = item(2).getUrl();
        // The status is set by hand first, so the row counts as downloading when the cancel entry,
        // group 13, is requested.
        Host.cache.setItemStatus(url, CacheState.DOWNLOADING);
        contextItem(2, 13);
        // Cancelling starts the downloader service with ACTION_CANCEL.
        assertEquals(FileDownloader.ACTION_CANCEL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // Group 12 downloads the track, and the cache then reports it downloaded with a file on
        // disk.
        contextItem(2, 12);
        assertEquals(CacheState.DOWNLOADED, Host.cache.getItemStatus(url));
        File copy = new File(Host.cache.getItemPath(url));
        assertTrue(copy.exists());
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Host.run();
        assertEquals(item(2).getTitle(), playing());
        // With a cached copy present, the player plays the file instead of streaming.
        assertFalse(Host.player.isStreaming());
        // Group 19 removes both the cache entry and its file.
        contextItem(2, 19);
        assertFalse(Host.cache.isCached(url));
        assertFalse(copy.exists());
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        menu(R.id.about);
        assertEquals("Version 1.0", text(ShadowDialog.getLatestDialog(), R.id.app_version));
    }

    @Test
    public void homeGoesUpToMain() throws Exception {
        menu(android.R.id.home);
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationKeepsTheListAndTheTitle() throws Exception {
        String title = text(screen, R.id.track_title);
        // recreate() destroys the activity and builds it again from its saved state; the
        // controller then hands back the new instance.
        controller.recreate();
        screen = (SherlockListActivity) controller.get();
        Host.run();
        assertEquals(title, text(screen, R.id.track_title));
        assertEquals(5, screen.getListAdapter().getCount());
        // Rebuilding the screen must not stop playback.
        assertEquals(PlaybackState.Playing, Host.player.getState());

        // While the album's manager runs a refresh, the screen shows the playlist it holds.
        managerStatus(PlaylistStatus.EXPANDING);
        controller.recreate();
        screen = (SherlockListActivity) controller.get();
        // No Host.run() here, so the list is checked while the stored status still reads
        // EXPANDING.
        assertEquals(5, screen.getListAdapter().getCount());

        // Track info still loading when the screen is made again: the platform restores and
        // prepares its progress dialog before the playlist is loaded again.
        managerStatus(PlaylistStatus.FRESH);
        // Group 6 on row 0 is chosen directly, without contextItem, so nothing runs before the
        // rebuild and the info request stays pending.
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        controller.recreate();
        screen = (SherlockListActivity) controller.get();
        screen.showDialog(3);
        Host.run();
        // The info dialog names row 0's track, so the pending request survived the rebuild.
        assertEquals(item(0).getTitle(), text(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void stoppingBeforeTheServicesConnectLetsGoOfBothBindings() {
        // Only create() and start() run, so the screen asks for its service bindings but no
        // connection arrives.
        ActivityController<? extends Activity> early = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).create().start();
        // Counted first, so that only the unbinds caused by stop() are measured.
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        early.stop();
        // Two more unbound connections, one for each of the screen's two services, are released
        // even though neither service connected.
        assertEquals(unbound + 2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
