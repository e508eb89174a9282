/*
 * Static helpers the album screens share for the action bar. getThemeId reads the application's
 * manifest theme, which applyTheme and updateTheme accept and leave unused, and configure sets the
 * logo and up flags. handleOptionsItem answers the items common to every menu, using
 * getParentActivityName to find where the home item leads.
 */
package com.teldelor.devro.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the album screens: the theme, home-as-up and the items every
 * screen's options menu has.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The theme the manifest gives the app. */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /** The manifest's theme already styles the action bar, so the one theme needs nothing more. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
    }

    /** Re-applies the theme on start; nothing changes it while the screen is stopped. */
    static void updateTheme(ActionBar actionBar, int themeId) {
    }

    /**
     * Both flags are written on every call, so passing false clears an earlier true.
     */
    static void configure(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static String getAppName(Activity activity, int themeId) {
        // themeId is ignored; every theme gets the same app_name string.
        return activity.getString(R.string.app_name);
    }

    /**
     * Home goes up to the parent the manifest names; the about item shows dialog 0, the About
     * dialog of each screen.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String parent = getParentActivityName(activity);
            if (parent != null) {
                // Returns true only after launching; with no parent declared, the home item falls
                // through to return false and is reported as unhandled.
                ActivityLauncher.launchByName(activity, parent, parent);
                return true;
            }
        } else if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    /** The parent's class name relative to the app package, or null when there is none. */
    static String getParentActivityName(Activity activity) {
        try {
            // Flag 0 requests no extra metadata; parentActivityName is null when the manifest
            // declares no parent for this activity.
            String name = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
            // Example: a parent named a.b.Albums gives Albums; a name without a dot has
            // lastIndexOf -1, so substring(0) returns it whole.
            return (name == null) ? null : name.substring(name.lastIndexOf('.') + 1);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
