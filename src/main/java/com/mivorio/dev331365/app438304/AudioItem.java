package com.mivorio.dev331365.app438304;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it plays from, what it is called and what kind it is.
 */
public final class AudioItem implements Parcelable {
    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private final String album;
    private final String artist;
    private final String genre;

    public AudioItem(String uri, String title, String description, TrackType trackType,
            String album, String artist, String genre) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        // A null type becomes FILE, so trackType is never null for isCacheable and writeToParcel.
        this.trackType = trackType != null ? trackType : TrackType.FILE;
        this.album = album;
        this.artist = artist;
        this.genre = genre;
    }

    /**
     * An item that stands for no track: it is the same as no real item.
     */
    public static AudioItem empty() {
        // Every text field is an empty string rather than null, and the type is FILE.
        return new AudioItem("", "", "", TrackType.FILE, "", "", "");
    }

    /**
     * Two items are the same track when both exist and their URI, title and type agree.
     */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // Description, album, artist and genre are ignored. A null on either side gives false,
        // even when both are null.
        return a != null && b != null && a.trackType == b.trackType
                && equal(a.uri, b.uri) && equal(a.title, b.title);
    }

    private static boolean equal(String a, String b) {
        // Null equals only null.
        return a == null ? b == null : a.equals(b);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    public boolean isVideo() {
        return trackType == TrackType.VIDEO;
    }

    /**
     * Only files fetched over the network can be kept in the audio cache.
     */
    public boolean isCacheable() {
        return !trackType.isLiveStream() && !isAsset() && uri != null
                && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match createFromParcel: uri, title, description, type name, album,
        // artist, genre.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(trackType.name());
        out.writeString(album);
        out.writeString(artist);
        out.writeString(genre);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the written order. An
            // unknown type name throws.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
