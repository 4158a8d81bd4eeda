/*
 * On the IntentService worker, serialises the AudioCacheMap extra with toJson and writes it as
 * UTF-8 over the named file in the app's files dir. It then broadcasts SAVED, ERROR or CANCELLED
 * along with the filename.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;

/**
 * Writes the audio cache map it is given to a file in the app's files and says how that went. A
 * save still waiting when the service is destroyed is cancelled.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Extra keys shared with AudioCacheLoader, which reads the file this service writes.
     */
    static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev331365.app438304.extra.AUDIO_CACHE";
    static final String EXTRA_FILENAME = "com.mivorio.dev331365.app438304.extra.FILENAME";

    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
        String result = "SAVED";
        if (cancelled) {
            result = "CANCELLED";
        } else {
            try {
                // The JSON is built before the file is opened, so a map that fails to serialise
                // leaves any earlier file as it was. A missing map extra also fails here and ends
                // as ERROR.
                String text = cache.toJson();
                OutputStream out = new FileOutputStream(new File(getFilesDir(), filename));
                try {
                    out.write(text.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException | JSONException | RuntimeException e) {
                result = "ERROR";
            }
        }
        // The result word is appended to the action, so a successful save's action ends in
        // .broadcast.SAVED.
        Intent done = new Intent("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(done);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
