package com.mivorio.dev331365.app438304;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Opens download connections, checks what they answer with, and saves their content; tells
 * whether a stream connection matches an exclusion list entry, in its address or in any of its
 * response header values.
 */
final class ConnectionFilter {
    /**
     * Opens a GET connection that accepts the given types; a user agent is sent when given. An
     * answer other than 200 throws.
     */
    static HttpURLConnection openConnection(String address, String accept, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // Sends the request. Only 200 passes, so a 206 or any other 2xx also throws.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // Disconnects here because the caller never gets the connection to close.
            connection.disconnect();
            throw new IOException("HTTP " + code + ": " + address);
        }
        return connection;
    }

    /**
     * True when the answer's content type, without its parameters, is one of the given types.
     */
    static boolean hasUnacceptableContentType(URLConnection connection, Collection types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        // Drops parameters and folds case, so "Audio/MPEG; charset=x" matches "audio/mpeg".
        // Entries in types must be lower case. A missing type counts as acceptable.
        int semicolon = type.indexOf(';');
        return types.contains((semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase());
    }

    /**
     * Copies the answer into the file, reporting each chunk to progress; stops early when
     * progress says the download was cancelled.
     */
    static void saveToFile(HttpURLConnection connection, File file, DownloadProgress progress)
            throws IOException {
        File folder = file.getParentFile();
        if (folder != null) {
            // The result is ignored; a folder that cannot be made shows up as FileOutputStream
            // throwing.
            folder.mkdirs();
        }
        // This is -1 when the server sends no length, and is passed on to checkCancelled as it is.
        long total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.addBytes(read);
                // Checked after the chunk is written, so a cancelled download leaves the bytes
                // received so far in the file.
                if (progress.checkCancelled(total)) {
                    break;
                }
            }
        } finally {
            // Runs on cancel, at the end and on exceptions alike.
            out.close();
            in.close();
            connection.disconnect();
        }
    }

    static boolean isExcluded(URLConnection connection, List<String> entries) {
        String address = connection.getURL().toString();
        for (String entry : entries) {
            if (address.contains(entry)) {
                return true;
            }
            // Header values include the status line, stored under a null key, so an entry can also
            // match it. Null values are skipped. An empty list of entries gives false.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    if (value != null && value.contains(entry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
