/*
 * doInBackground fetches the 7.html page from the stream's host, reads a bounded amount of it and
 * parses it with StreamMetadata; onPostExecute hands the result to the listener.
 */
package com.mivorio.dev331365.app438304;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from its Shoutcast server's 7.html page.
 */
final class StreamInfoTask extends TrackInfoTask<String, StreamMetadata> {
    private final MetadataListener listener;

    StreamInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        try {
            URL page = new URL(new URL(uris[0]), "/7.html");
            // Shoutcast serves the page, not the stream, to a browser's user agent.
            HttpURLConnection connection = ConnectionFilter.openConnection(page.toString(), null,
                    "Mozilla/5.0", 10000, 10000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                // Reading stops on cancel or once 8192 bytes are held; the check comes before each
                // 1024-byte read, so up to 9215 bytes can be kept.
                while (!isCancelled() && data.size() < 8192 && (read = in.read(buffer)) != -1) {
                    data.write(buffer, 0, read);
                }
                return StreamMetadata.parse(data.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // A malformed address, a network error and a parse failure all give empty metadata,
            // not an exception.
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        listener.onMetadataReceived(metadata);
    }
}
