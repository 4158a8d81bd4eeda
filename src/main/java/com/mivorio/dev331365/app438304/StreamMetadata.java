package com.mivorio.dev331365.app438304;

/**
 * A Shoutcast server's statistics for its stream, as its 7.html page gives them: current
 * listeners, stream status, peak, maximum and unique listeners, bitrate and song title.
 */
public final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one instance that stands for no statistics; callers compare with it by identity.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * Reads a 7.html page: seven comma-separated fields inside its body, the song title last (it
     * may hold commas itself). Anything else gives empty().
     */
    static StreamMetadata parse(String page) {
        // Stripping every tag leaves only the body text. For example,
        // "<html><body>12,1,30,100,25,128,Song</body></html>" becomes "12,1,30,100,25,128,Song".
        String line = page.replaceAll("<[^>]*>", "").trim();
        // The limit of 7 keeps any further commas inside the title. For "12,1,30,100,25,128,A, B"
        // the title is "A, B".
        String[] fields = line.split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            // The six numbers are trimmed before parsing. The title is kept exactly as given,
            // including spaces at its ends. Any number that is not an int gives EMPTY.
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
