/*
 * Resets each activity's weight to zero, then adds the weight of every history record whose
 * component equals the activity's package and class name; e.g. records of 1.0 and 0.5 give 1.5.
 * The final order comes from WeightedResolveInfo's compareTo.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Weighs each activity by the summed weights of its history records and sorts heaviest first.
 */
final class DefaultHistoryHandler implements ListsCallback {
    @Override
    public void onListsReady(List activities, List historicalRecords) {
        for (Object item : activities) {
            WeightedResolveInfo activity = (WeightedResolveInfo) item;
            ComponentName name = new ComponentName(activity.resolveInfo.activityInfo.packageName,
                    activity.resolveInfo.activityInfo.name);
            activity.weight = 0.0f;
            for (Object record : historicalRecords) {
                if (name.equals(((HistoricalRecord) record).activity)) {
                    activity.weight += ((HistoricalRecord) record).weight;
                }
            }
        }
        // Sorts the caller's list in place.
        Collections.sort(activities);
    }
}
