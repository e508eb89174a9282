/*
 * Uses reflection to check the static fallbackIndex, which ActivityAnalytics.onCreate resets and
 * AdFallbackManager.showNextFallback advances. The field is shared by all managers, so each new
 * AdFallbackManager continues from the index the last one left.
 */
package com.teldelor.devro.audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFallbackManagerTest {
    @Test
    public void fallbackMovesOnWithAViewAndStartsOverOnCreate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        ActivityAnalytics.onCreate(activity, content);
        // onCreate sets the index to 1, not 0.
        assertEquals(1, fallbackIndex());
        new AdFallbackManager().showNextFallback(activity, null);
        // A null container leaves the index where it was.
        assertEquals(1, fallbackIndex());
        new AdFallbackManager().showNextFallback(activity, content);
        new AdFallbackManager().showNextFallback(activity, content);
        // Two calls with a view move the index from 1 to 3, even though each call uses a new
        // manager.
        assertEquals(3, fallbackIndex());
        ActivityAnalytics.onCreate(activity, content);
        assertEquals(1, fallbackIndex());
    }

    private static int fallbackIndex() throws Exception {
        // getInt(null) reads the static field. Renaming the field makes this throw
        // NoSuchFieldException and fails the test.
        Field field = AdFallbackManager.class.getDeclaredField("fallbackIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }
}
