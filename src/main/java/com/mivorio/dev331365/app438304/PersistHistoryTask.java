/*
 * Serializes an ActivityHistory's records to its private file as UTF-8 XML: a historical-records
 * element holding one historical-record per entry, with its activity component, time and weight.
 * The records are copied under the history's lock, so the slower file write runs without holding
 * it. Any IO or runtime failure marks the history changed again, also under the lock.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a share history's records to its file. When that fails the history stays marked
 * changed, so that it is written again.
 */
final class PersistHistoryTask implements Runnable {
    private final ActivityHistory history;

    PersistHistoryTask(ActivityHistory history) {
        this.history = history;
    }

    @Override
    public void run() {
        List<UsageEntry> records;
        synchronized (history.mLock) {
            records = new ArrayList<UsageEntry>(history.mHistoricalRecords);
        }
        try {
            // MODE_PRIVATE replaces the file's previous content rather than appending to it.
            OutputStream out = history.mContext.openFileOutput(history.mHistoryFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (UsageEntry record : records) {
                    serializer.startTag(null, "historical-record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                // Closed even when serializing throws; a failure in closing is caught below like
                // any other.
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            synchronized (history.mLock) {
                ActivityHistory.markHistoryChanged(history);
            }
        }
    }
}
