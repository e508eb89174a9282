/*
 * Receives two lists together, activities and historical records, once both are ready.
 */
package com.teldelor.devro.audio;

import java.util.List;

public interface ListsCallback {
    void onListsReady(List activities, List historicalRecords);
}
