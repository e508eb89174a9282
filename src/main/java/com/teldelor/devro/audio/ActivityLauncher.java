package com.teldelor.devro.audio;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    /**
     * Prepares ActivityAnalytics, then hands it an IntentLauncher that wraps the activity and
     * intent.
     */
    public static void launch(Activity activity, Intent intent) {
        ActivityAnalytics.prepare();
        ActivityAnalytics.dispatch(activity, new IntentLauncher(activity, intent));
    }

    /**
     * activityName is resolved relative to the app package, so "Main" becomes packageName + ".Main".
     * For a class that is not an activity, each declared runIntent method is invoked with the
     * activity.
     */
    public static void launchByName(Activity activity, String activityName, String label) {
        String className = activity.getPackageName() + "." + activityName;
        try {
            Class cls = Class.forName(className);
            if (Activity.class.isAssignableFrom(cls)) {
                Intent intent = new Intent(activity, cls);
                // CLEAR_TOP reuses an existing instance of the target in the back stack and
                // finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityAnalytics.prepare();
                ActivityAnalytics.dispatch(activity, new IntentLauncher(activity, intent));
                return;
            }
            // Not an activity: instantiate it and call its runIntent methods
            Object instance = cls.newInstance();
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals("runIntent")) {
                    try {
                        method.invoke(instance, activity);
                    } catch (InvocationTargetException e) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + className + "' for '" + label + "' activity.";
            Log.e("ActivityLauncher", message, e);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
