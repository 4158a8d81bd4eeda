/*
 * onHandleIntent runs each request on the IntentService worker thread: it reads the item, asset
 * folder and sound type from the extras, opens the audio with openAudio, writes it into shared
 * storage with copy, registers it in the media store and makes it the default for that type.
 * Storage differs by platform level: from Q the media store creates the entry first and the bytes
 * go to its output stream, while before Q the file is written under the public directory and then
 * registered by its path. Each request ends in one broadcast: RINGTONE_SET carrying the type on
 * success, ERROR otherwise.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets a playlist's track as the ringtone, notification or alarm sound: copies its audio (a
 * bundled asset, or the file the audio cache holds for it) to external storage, adds the copy to
 * the media store as that kind of sound, makes it the default, and says how that went.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Extra and action names shared by requests and the result broadcast; senders and receivers
     * must use these same strings.
     */
    static final String AUDIO_ITEM = "com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev331365.app438304.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // Without a type extra, the sound is set as the ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // The result starts as ERROR and becomes RINGTONE_SET only once a media store entry
        // exists, so any caught exception or a null insert reports ERROR.
        Intent result = new Intent(ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Alarm and notification types go to their own public folders; every other type value
            // goes to Ringtones.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // The copy keeps the last path segment of the item's uri, e.g. "tones/bell.mp3" is
            // saved as "bell.mp3".
            String name = new File(item.getUri()).getName();
            InputStream audio = openAudio(item, folder);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            String mimeType = URLConnection.guessContentTypeFromName(name);
            // When the name's extension gives no known type, the entry is marked audio/mpeg.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            // At most one of the three sound flags is true, and the entry is never marked as
            // music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri sound;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store places the copy and takes its bytes.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (sound != null) {
                    copy(audio, getContentResolver().openOutputStream(sound));
                }
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                target.getParentFile().mkdirs();
                copy(audio, new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                sound = getContentResolver().insert(
                        MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            if (sound != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                result.setAction(RINGTONE_SET);
                result.putExtra(RINGTONE_TYPE, type);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        sendBroadcast(result);
    }

    private InputStream openAudio(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Assets are read from the folder extra when it is set and non-empty, e.g. folder
            // "sounds" and uri "bell.mp3" open "sounds/bell.mp3"; otherwise they are read from the
            // asset root.
            return getAssets().open(folder != null && folder.length() > 0
                    ? folder + "/" + item.getUri() : item.getUri());
        }
        // Other items are read from the file that the audio cache maps their uri to.
        return new FileInputStream(new AudioCacheMap().getFilePath(item.getUri()));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when a read or write fails, the output first.
            out.close();
            in.close();
        }
    }
}
