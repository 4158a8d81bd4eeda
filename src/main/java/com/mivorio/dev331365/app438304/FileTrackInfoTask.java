/*
 * Reads a track's title, album, artist and year with MediaMetadataRetriever in doInBackground, and
 * passes the result to the listener in onPostExecute; the result is null when the source could not
 * be read.
 */
package com.mivorio.dev331365.app438304;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a web address or in a file.
 */
final class FileTrackInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    FileTrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String uri = uris[0];
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                // Web addresses go to the overload that takes request headers, here an empty map.
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(FileUtils.isFileUrl(uri) ? android.net.Uri.parse(uri).getPath() : uri);
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            // An unreadable source gives null, which the listener receives as its info.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfoReceived(info);
    }
}
