package com.mivorio.dev331365.app438304;

import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a share history file into its history, older records first, then has the apps sorted
 * again on the main thread. A missing file is an empty history.
 */
final class ReadHistoryTask implements Runnable {
    private final ActivityHistory history;

    ReadHistoryTask(ActivityHistory history) {
        this.history = history;
    }

    @Override
    public void run() {
        List<UsageEntry> records = new ArrayList<UsageEntry>();
        // Records are gathered apart and merged only if the whole file parses.
        try {
            InputStream in = history.mContext.openFileInput(history.mHistoryFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        // A missing or malformed time or weight throws, and the whole file is
                        // dropped, not just that record.
                        records.add(new UsageEntry(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // No file yet: the history is left as is and no sort is posted.
            return;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            // Any other failure discards every record parsed so far, and nothing is merged.
            e.printStackTrace();
            return;
        }
        synchronized (history.mLock) {
            // Records made before the file was read are newer, so they stay after it.
            history.mHistoricalRecords.addAll(0, records);
            // Trimmed while the lock is still held, so no reader sees the merged list untrimmed.
            history.trimHistoricalRecords();
        }
        // The sort is posted to the handler, outside the lock.
        history.mHandler.post(new Runnable() {
            @Override
            public void run() {
                history.sortActivities();
            }
        });
    }
}
