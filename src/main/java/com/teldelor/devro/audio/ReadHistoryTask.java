/*
 * Parses the XML history file kept for an ActivityChooserModel and merges it into the model's
 * records under the model's lock. It then posts trimming and a change notification to the model's
 * handler. A missing file ends the run quietly. Malformed XML or an I/O error is logged and leaves
 * the model unchanged, because merging starts only after the whole file has been read. Records
 * from disk come first in the merged order, and records in memory follow them.
 */
package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file from app storage into its history records, keeping the records
 * added meanwhile, and then trims and notifies on the model's handler.
 */
final class ReadHistoryTask implements Runnable {
    /**
     * The root element must be TAG_RECORDS and every element inside it must be TAG_RECORD, with
     * the three attributes below.
     */
    static final String TAG_RECORDS = "historical-records";
    static final String TAG_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";
    /**
     * The model whose context, file name, lock, records, flag and handler this run reads and
     * updates.
     */
    final ActivityChooserModel model;

    ReadHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // The stream is opened outside the parsing try, so the finally block only closes a stream
        // that exists.
        InputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            // A missing file is not treated as an error: nothing is merged, logged or posted.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration or use
            // its own default.
            parser.setInput(in, null);
            int type = parser.next();
            // Skips the declaration, comments and whitespace up to the first start tag. At
            // END_DOCUMENT getName() is null, so an empty file fails the root check below.
            while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
                type = parser.next();
            }
            if (!TAG_RECORDS.equals(parser.getName())) {
                throw new XmlPullParserException("History file does not start with " + TAG_RECORDS);
            }
            List<HistoricalRecord> readRecords = new ArrayList<HistoricalRecord>();
            // Records must be flat: any nested or differently named element rejects the whole
            // file, and nothing is merged.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!TAG_RECORD.equals(parser.getName())) {
                    throw new XmlPullParserException("History file not well-formed");
                }
                // Each record needs all three attributes: activity as a flattened ComponentName,
                // time as a long and weight as a float.
                readRecords.add(new HistoricalRecord(
                        ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY)),
                        Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME)),
                        Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT))));
            }
            // Holding the model's lock makes the compare, clear and refill a single step for any
            // other code that synchronizes on the same lock.
            synchronized (model.instanceLock) {
                // LinkedHashSet keeps insertion order and skips elements equal to one already
                // present. Disk [A,B] with memory [B,C] therefore gives [A,B,C], with B kept at
                // its disk position.
                Set<HistoricalRecord> records = new LinkedHashSet<HistoricalRecord>(readRecords);
                records.addAll(model.historicalRecords);
                // When the union holds exactly as many records as memory already did, the file is
                // taken to add nothing, and the model is left untouched without a notification.
                if (records.size() == model.historicalRecords.size()) {
                    return;
                }
                model.historicalRecords.clear();
                model.historicalRecords.addAll(records);
                // The flag is set inside the lock together with the list, so the two change as
                // one.
                model.historyChanged = true;
            }
            // Trimming and listener calls happen later on the model's handler, again under the
            // lock, rather than inside this run().
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (model.instanceLock) {
                        model.trimHistory();
                        model.notifyHistoryChanged();
                    }
                }
            });
        } catch (XmlPullParserException e) {
            // A parse error reached before the merge leaves the records exactly as they were.
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + model.historyFileName, e);
        } catch (IOException e) {
            Log.e(ActivityChooserModel.LOG_TAG, "Error reading history file " + model.historyFileName, e);
        } finally {
            try {
                // Runs on every outcome, including the early return from inside the synchronized
                // block.
                in.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
