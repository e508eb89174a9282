/*
 * Resolves the launcher activity through the package manager, builds it with Robolectric and
 * prints each list row as the flattened text of its TextViews. With an album row set, it clicks
 * that row and prints whatever activity the click starts. Host.bind is called before anything is
 * built, and Host.run after each activity's setup and before its list is read.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app's start in Robolectric, its host here (README): launches the activity that the
 * launcher intent resolves to and prints its title and list rows. With -Dalbum=N it then taps
 * row N and prints the screen that opens. Not part of the test run (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.bind();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With flags 0 this returns the best match; if no launcher activity resolves, info is null
        // and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = open(Class.forName(info.activityInfo.name), launch);
        String album = System.getProperty("album");
        if (album != null && !album.isEmpty()) {
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            // A non-numeric album value makes parseInt throw NumberFormatException.
            int row = Integer.parseInt(album);
            // The row's view is built from the adapter so the click carries a view. Position and
            // id are both the row number, and a row past getCount fails here.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // A row whose click starts no activity ends the run after this message.
            if (next == null) {
                System.out.println("Row " + row + " opened nothing.");
                return;
            }
            open(Class.forName(next.getComponent().getClassName()), next);
        }
    }

    private static Activity open(Class<?> type, Intent intent) throws Exception {
        // The unchecked cast does no runtime check; a resolved class that is not an Activity would
        // fail inside buildActivity.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        Host.run();
        System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Screens without android.R.id.list, or without an adapter, print only the title line.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println("  " + i + ": " + texts(adapter.getView(i, null, list)));
        }
        return activity;
    }

    /**
     * Depth-first text of a row. A TextView gives its text; a ViewGroup joins its children's
     * non-empty texts with " | "; any other view gives "". For example, a title "A" beside an
     * empty subtitle prints "A".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                out.append(out.length() == 0 ? "" : " | ").append(text);
            }
        }
        return out.toString();
    }
}
