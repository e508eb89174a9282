/*
 * Checks that the launcher intent resolves to Main, that Main lists seven albums with "Album
 * 87375" first, and that tapping row zero starts the Audio87375 screen.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void launcherOpensMainWithTheSevenAlbums() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Main.class.getName(), info.activityInfo.name);

        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Album 87375", list.getAdapter().getItem(0));
    }

    @Test
    public void aTapOnRowZeroStartsAudio87375() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Robolectric records the started activity without launching it, so the next started
        // activity is what the click asked for.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Audio87375.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
