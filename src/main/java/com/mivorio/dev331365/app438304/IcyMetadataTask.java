/*
 * Fetches the current title of an internet radio stream in the background and hands it, with the
 * station name, to a listener on the UI thread. fetchStreamInfo takes the metadata interval from
 * the headers or from the raw response text, skips that many audio bytes and parses the metadata
 * block that follows. onCancelled and detachListener both drop the listener, so onPostExecute then
 * makes no callback.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask<String, Void, StreamInfo> {
    private boolean unsupported = false;
    private StreamInfoListener listener;
    private String url;
    private long startTime;
    private long dataStartTime;
    private long timeoutMs;

    /**
     * timeoutMs bounds the connect, each read and the raw header scan.
     */
    public IcyMetadataTask(StreamInfoListener listener, long timeoutMs) {
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    // returns the stream's name and title; fields stay empty when they can't be read
    private StreamInfo fetchStreamInfo(String... urls) {
        StreamInfo result = new StreamInfo();
        boolean stop = false;
        InputStream is = null;
        int metaInt = -1;
        try {
            url = urls[0];
            this.startTime = System.currentTimeMillis();
            URLConnection urlConn = new URL(url).openConnection();
            // A server that takes the connection but sends nothing ends the lookup after timeoutMs.
            urlConn.setConnectTimeout((int) timeoutMs);
            urlConn.setReadTimeout((int) timeoutMs);
            // Asks the server to interleave metadata blocks into the audio; the icy-metaint value
            // gives their spacing.
            urlConn.setRequestProperty("Icy-MetaData", "1");
            urlConn.setRequestProperty("Connection", "close");
            urlConn.setRequestProperty("Accept", "*/*");
            urlConn.connect();
            Map<String,List<String>> headerFields = urlConn.getHeaderFields();
            is = new BufferedInputStream(urlConn.getInputStream());
            if (headerFields.containsKey("icy-name"))
                result.streamName = headerFields.get("icy-name").get(0);
            if (headerFields.containsKey("icy-metaint")) {
                metaInt = Integer.parseInt(headerFields.get("icy-metaint").get(0));
            } else {
                // With no interval header, the four exclusion lists are merged and
                // ConnectionFilter decides whether this connection is skipped; if so only the
                // station name is kept.
                List<String> modules = new ArrayList<String>(
                    StreamExclusions.entries.size() +
                    HeaderExclusions.entries.size() +
                    SkipList.entries.size() +
                    AgentExclusions.entries.size());
                modules.addAll(StreamExclusions.entries);
                modules.addAll(HeaderExclusions.entries);
                modules.addAll(SkipList.entries);
                modules.addAll(AgentExclusions.entries);
                if (ConnectionFilter.isExcluded(urlConn, modules)) {
                    unsupported = true;
                    stop = true;
                } else {
                    // Otherwise the response is read byte by byte until the blank line ending the
                    // headers, and that text is searched for an icy-metaint line.
                    HeaderBuffer buffer = new HeaderBuffer(4096);
                    int read;
                    int reads = 0;
                    long now = System.currentTimeMillis();
                    while ((read = is.read()) != -1) {
                        buffer.append((char)read);
                        if (buffer.endsWith("\r\n\r\n")) break;
                        else if (isCancelled()) return result;
                        // The clock is checked only about every 32K bytes; a negative elapsed
                        // time, from the clock moving back, also counts as a timeout.
                        if (reads++ > 32768) {
                            // only check once in a while
                            reads = 0;
                            long elapsed = System.currentTimeMillis() - now;
                            if (elapsed < 0 || elapsed >= timeoutMs) {
                                unsupported = true;
                                stop = true;
                                break;
                            }
                        }
                    }
                    if (!stop) {
                        // Group 2 is the value: "\r\nicy-metaint: 16000\r\n" yields 16000.
                        Pattern metaPattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                        String data = buffer.toString();
                        Matcher match = metaPattern.matcher(data);
                        if (match.find())
                            metaInt = Integer.parseInt(match.group(2));
                    }
                }
            }
            if (!stop) {
                if (metaInt == -1) {
                    unsupported = true;
                } else {
                    // Starts at the largest possible block, 255 times 16, so the break test can't
                    // fire before the length byte arrives.
                    int metaLength = 4080; // 255 * 16
                    int count = 0;
                    dataStartTime = System.currentTimeMillis();
                    StringBuilder sb = new StringBuilder(metaLength);
                    for (int data = is.read(); data != -1; data = is.read()) {
                        // count is 1-based: bytes 1 to metaInt are audio, and byte metaInt+1 gives
                        // the block length in 16-byte units.
                        if (++count == metaInt + 1)
                            metaLength = data * 16;
                        // The metadata bytes are metaInt+2 up to metaInt+1+metaLength.
                        if (count > metaInt + 1 && count <= (metaInt + 1 + metaLength)) {
                            if (data != 0) // exclude padding
                                sb.append((char)data);
                        }
                        // With metaInt 16000 and a length byte of 2, bytes 16002 to 16033 are kept
                        // and the loop ends at 16033; a length byte of 0 ends it at once.
                        if (count > (metaInt + metaLength) || isCancelled()) break;
                    }
                    String metaString = sb.toString();
                    Map<String,String> metaData = parseMetadata(metaString);
                    if (metaData.containsKey("StreamTitle")) {
                        result.streamTitle = metaData.get("StreamTitle");
                        result.streamTitle = result.streamTitle.trim();
                    }
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also reached after a malformed URL or I/O error, which are swallowed, so fields read
        // before the error are kept.
        return result;
    }

    /**
     * Splits on semicolons and keeps each part shaped exactly like Key='value': "StreamTitle='A -
     * B';" maps StreamTitle to "A - B".
     */
    private static Map<String,String> parseMetadata(String metaString) {
        Map<String,String> metaData = new HashMap<String,String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find())
                metaData.put(m.group(1), m.group(2));
        }
        return metaData;
    }

    public final String getUrl() {
        return this.url != null ? this.url : "";
    }

    /**
     * Stops callbacks without cancelling; the background fetch still runs to its end.
     */
    public final void detachListener() {
        this.listener = null;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        return this.fetchStreamInfo(params);
    }

    @Override
    protected void onPostExecute(StreamInfo result) {
        // Runs on the UI thread; a null result is reported as two empty strings.
        if (!this.isCancelled() && this.listener != null) {
            if (result != null)
                this.listener.onStreamInfo(result.streamTitle, result.streamName);
            else
                this.listener.onStreamInfo("", "");
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
        this.url = "";
        this.dataStartTime = 0;
    }
}
