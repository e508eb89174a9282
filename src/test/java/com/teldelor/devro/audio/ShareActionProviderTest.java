/*
 * Drives the app's ShareActionProvider, inflated from the audio list menu, inside an
 * ActionBarSherlock activity under Robolectric. setUp registers two share targets, Mail and Notes,
 * for the plain-text SEND intent. Helpers build the share item with a named history file, tap it,
 * pick a target and read the history back. The history is read and written in the background, so
 * checks on it go through eventually, which polls while draining the main looper. The tests cover
 * three things: a choice launches the target with the shared text, it is saved and ranks first
 * next time, and the history is capped at fifty records.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    /**
     * A bare SherlockActivity, so the provider gets a context with ActionBarSherlock's support
     * menu inflater.
     */
    public static class Screen extends SherlockActivity {
    }

    /**
     * The registered targets and the item's intent both use this action and type, so resolution
     * for the share item finds exactly Mail and Notes.
     */
    private static final Intent SHARE = new Intent(Intent.ACTION_SEND).setType("text/plain");
    private Screen screen;
    private MenuBuilder menu;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        for (String name : new String[] {"Mail", "Notes"}) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = name;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            // Each target gets a distinct component, e.g.
            // org.example.Notes/org.example.Notes.Share, the form that saved() reads back from the
            // history file.
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "org.example." + name;
            info.activityInfo.name = "org.example." + name + ".Share";
            shadowOf(screen.getPackageManager()).addResolveInfoForIntent(SHARE, info);
        }
    }

    /** The share item as the screens make it: inflated from their menu, given a history and an intent. */
    private MenuItem shareItem(String history) {
        // Each call replaces the menu field, so open and choose act on the menu of the most
        // recently built item.
        menu = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        MenuItem item = menu.findItem(R.id.share);
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        // Each test passes its own file name, so rankings and saved records never carry over
        // between tests.
        provider.setShareHistoryFileName(history);
        provider.setShareIntent(new Intent(SHARE).putExtra(Intent.EXTRA_TEXT, "Listening"));
        return item;
    }

    /** Taps the share item and returns the titles its submenu lists, in order. */
    private String open(MenuItem item) {
        // Performing the share item's action fills its submenu; the titles are read only after
        // that.
        menu.performItemAction(item, 0);
        SubMenu targets = item.getSubMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < targets.size(); i++) {
            titles.append(i == 0 ? "" : " ").append(targets.getItem(i).getTitle());
        }
        return titles.toString();
    }

    /** Taps the share item, then the target with this title; returns the activity started. */
    private Intent choose(MenuItem item, String title) {
        // Titles are split on spaces, so this works only while target titles contain none. An
        // unknown title gives index -1, and getItem then fails.
        int index = Arrays.asList(open(item).split(" ")).indexOf(title);
        ((MenuBuilder) item.getSubMenu()).performItemAction(item.getSubMenu().getItem(index), 0);
        // getNextStartedActivity consumes the recorded start, so each choose returns only its own
        // launch.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The activities the history file names, in order. */
    private String saved(String history) throws Exception {
        File file = screen.getFileStreamPath(history);
        // Collects every activity attribute from the XML text. A missing file reads as empty and
        // gives "", so eventually keeps polling until the first write lands.
        Matcher activity = Pattern.compile("activity=\"([^\"]+)\"")
                .matcher(file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "");
        StringBuilder names = new StringBuilder();
        while (activity.find()) {
            names.append(names.length() == 0 ? "" : " ").append(activity.group(1));
        }
        return names.toString();
    }

    /** Waits for the history's background read or write, until check gives want or 5 s pass. */
    private static String eventually(Callable<String> check, String want) throws Exception {
        String got = check.call();
        // Up to 100 rounds of 50 ms, with the main looper idled each time so results posted by the
        // background work are applied. On timeout the last value is returned, so assertEquals
        // shows what was actually seen.
        for (int i = 0; i < 100 && !want.equals(got); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            got = check.call();
        }
        return got;
    }

    @Test
    public void aChoiceStartsTheTargetAndIsSavedToComeFirstNextTime() throws Exception {
        // In the action bar: a tap on the share button pops up the targets; Notes is tapped.
        View button = shareItem("share_test_choice.xml").getActionView();
        screen.setContentView(button);
        // With the action view on screen, a click shows the targets in a PopupMenu, read through
        // ShadowPopupMenu, rather than through the submenu that open() uses.
        button.performClick();
        Menu targets = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Notes", targets.getItem(1).getTitle());
        // Identifier 1 is taken to be Notes, the second item just asserted; this relies on item
        // ids matching positions.
        targets.performIdentifierAction(1, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("org.example.Notes.Share", started.getComponent().getClassName());
        assertEquals("Listening", started.getStringExtra(Intent.EXTRA_TEXT));
        String notes = "org.example.Notes/org.example.Notes.Share";
        // The choice is written asynchronously, so the file is polled until it holds exactly this
        // one record.
        assertEquals(notes, eventually(() -> saved("share_test_choice.xml"), notes));

        // Next time (a model that has only the file): the history is read back, Notes comes first.
        Files.copy(screen.getFileStreamPath("share_test_choice.xml").toPath(),
                screen.getFileStreamPath("share_test_next.xml").toPath());
        // The copied file is the new provider's only record of the earlier choice. The first open
        // may show the unranked order until the history loads, hence eventually.
        MenuItem next = shareItem("share_test_next.xml");
        assertEquals("Notes Mail", eventually(() -> open(next), "Notes Mail"));
    }

    @Test
    public void weightsOrderTheTargetsAndTheHistoryKeepsItsNewestFifty() throws Exception {
        MenuItem item = shareItem("share_test_rules.xml");
        // Two Notes choices and one Mail give Notes the greater weight, so Notes lists first.
        choose(item, "Notes");
        choose(item, "Notes");
        choose(item, "Mail");
        assertEquals("Notes Mail", open(item));
        // Fifty more Mail choices push out the three earlier records, because only the newest
        // fifty are kept, here all Mail.
        for (int i = 0; i < 50; i++) {
            choose(item, "Mail");
        }
        String fifty = String.join(" ", Collections.nCopies(50, "org.example.Mail/org.example.Mail.Share"));
        assertEquals(fifty, eventually(() -> saved("share_test_rules.xml"), fifty));
    }
}
