/*
 * Saves the model's history as an XML document. The records are copied under the model's lock and
 * then written outside it, one element per record. The tag and attribute names come from
 * ReadHistoryTask, so the file reads back in the same shape.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history records to its history file in app storage.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityChooserModel model;

    PersistHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        List<HistoricalRecord> records;
        synchronized (model.instanceLock) {
            // Copying under instanceLock lets the slow file write run without holding the lock
            // while other threads change historicalRecords.
            records = new ArrayList<HistoricalRecord>(model.historicalRecords);
        }
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so each run writes the whole history afresh.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ReadHistoryTask.TAG_RECORDS);
            for (HistoricalRecord record : records) {
                serializer.startTag(null, ReadHistoryTask.TAG_RECORD);
                // The activity is stored as its flattened component name, and time and weight are
                // written with String.valueOf.
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, ReadHistoryTask.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, ReadHistoryTask.TAG_RECORD);
            }
            serializer.endTag(null, ReadHistoryTask.TAG_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            // A write error is only logged, never rethrown from run().
            Log.e(ActivityChooserModel.LOG_TAG, "Error writing history file " + model.historyFileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
