/*
 * Robolectric tests of the two menu items that ActionBarHelper handles, run on a minimal screen.
 * The About item must open the dialog built by AboutDialogFactory, and Home must start Main with
 * FLAG_ACTIVITY_CLEAR_TOP. Each test builds a fresh activity with setup(), so create, start and
 * resume have all run before any menu item is clicked.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {
    /** Joined as the album screens join it: dialog 0 is the About dialog, menu items go to the helper. */
    public static class Screen extends SherlockActivity {
        @Override
        protected Dialog onCreateDialog(int id) {
            // Every dialog id gets the About dialog, so the test does not depend on which id the
            // helper asks for.
            return AboutDialogFactory.create(this);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return ActionBarHelper.handleOptionsItem(this, item);
        }
    }

    /** Runs as the manifest's Audio87375, whose parent is Main. */
    private Screen screen() {
        // Only the intent's component names that screen; the activity that is actually built is
        // still Screen.
        Intent intent = new Intent().setClassName("com.teldelor.devro.audio", "com.teldelor.devro.audio.Audio87375");
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    @Test
    public void aboutItemShowsTheAboutTexts() {
        shadowOf(screen()).clickMenuItem(R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected texts must match what the About layout shows, so changing those values
        // breaks this test.
        assertEquals("Version 1.0", text(dialog, R.id.app_version));
        assertEquals("Developed by Sample Studio", text(dialog, R.id.app_developer));
        assertEquals("Build 4.6.1/334", text(dialog, R.id.build_version));
        assertEquals("Copyright 2016", text(dialog, R.id.copyright));
    }

    @Test
    public void homeGoesUpToMain() {
        Screen screen = screen();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        // Masking checks only the CLEAR_TOP bit, so other flags on the intent do not fail the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
