/*
 * An immutable value whose equality and hash cover all three fields, so equal records collapse
 * into one entry in hash-based sets and maps.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;

/**
 * One choice in the share history: the chosen activity, when, and with what weight.
 */
final class HistoricalRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoricalRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HistoricalRecord)) {
            return false;
        }
        HistoricalRecord other = (HistoricalRecord) obj;
        // Weights are compared by their float bits, so NaN equals NaN and 0.0 differs from -0.0,
        // which keeps equals consistent with hashCode.
        return activity.equals(other.activity) && time == other.time
                && Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    @Override
    public int hashCode() {
        // The long time is folded into an int by XOR of its two halves before the fields are
        // combined with 31.
        return (31 * activity.hashCode() + (int) (time ^ (time >>> 32))) * 31 + Float.floatToIntBits(weight);
    }
}
