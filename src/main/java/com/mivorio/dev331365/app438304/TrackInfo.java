/*
 * Holds the four tags read from a track as an immutable value. The constructor turns each null
 * into "", so none of the getters ever returns null and callers can test or join the strings
 * without null checks.
 */
package com.mivorio.dev331365.app438304;

/**
 * The tags read from a track: each is "" when the track has none.
 */
public final class TrackInfo {
    private final String title;
    private final String album;
    private final String artist;
    private final String year;

    TrackInfo(String title, String album, String artist, String year) {
        this.title = title != null ? title : "";
        this.album = album != null ? album : "";
        this.artist = artist != null ? artist : "";
        this.year = year != null ? year : "";
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }
}
