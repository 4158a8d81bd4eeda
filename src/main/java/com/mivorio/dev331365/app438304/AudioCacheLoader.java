/*
 * Runs on the IntentService worker. It reads a whole file from the app's files dir, parses it with
 * AudioCacheMap.fromJson and broadcasts LOADED with the map. It broadcasts ERROR on any read or
 * parse failure, and CANCELLED once the service is being destroyed. Each reply carries the
 * requested filename back, so a receiver can tell which load it answers.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Reads an audio cache map from a file in the app's files and hands it back by broadcast. A load
 * still waiting when the service is destroyed is cancelled.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Written by onDestroy on the main thread and read on the worker, hence volatile. It is
     * checked only before a read starts; a read already under way runs to its end.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        Intent done = new Intent();
        done.addCategory(Intent.CATEGORY_DEFAULT);
        done.putExtra(AudioCacheSaver.EXTRA_FILENAME, filename);
        if (cancelled) {
            done.setAction("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.CANCELLED");
        } else {
            try {
                InputStream in = new FileInputStream(new File(getFilesDir(), filename));
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try {
                    // The file is copied into memory in 8 KB chunks, then decoded as UTF-8 in one
                    // piece.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        data.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                done.putExtra(AudioCacheSaver.EXTRA_AUDIO_CACHE, AudioCacheMap.fromJson(data.toString("UTF-8")));
                done.setAction("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.LOADED");
            } catch (IOException | JSONException | RuntimeException e) {
                done.setAction("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.ERROR");
            }
        }
        sendBroadcast(done);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
