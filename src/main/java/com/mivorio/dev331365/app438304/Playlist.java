package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A station's list of tracks with its current position, its play order and repeat rules, and the
 * options (load mode, owner) that travel with it when it is expanded or saved.
 */
public final class Playlist {
    /**
     * One generator, shared by every playlist.
     */
    private static final Random random = new Random();

    private final String id;
    private final String title;
    /**
     * Keeps options in the order they were set, so they are saved in that order.
     */
    private final Map<String, String> options = new LinkedHashMap<String, String>();
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track; getCurrentItem then returns null.
     */
    private int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * A station's playlist can be expanded when one of its entries is a feed with an address.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        // Stops at the shorter array. A feed with an empty address does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]) == TrackType.FEED && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each screen keeps a playlist of its own; none is shared between screens.
     */
    public static boolean isShared() {
        return false;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The folder of the playlist's assets: its id up to the last slash, as in "Radio86233/list".
     */
    public String getFolder() {
        // "/list" gives "", because the slash must come after the first character.
        int slash = id != null ? id.lastIndexOf('/') : -1;
        return slash > 0 ? id.substring(0, slash) : "";
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check: any index is stored, -1 included.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // An index out of range, -1 included, is never current.
        return isValidIndex(index) && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        // A null uri gives -1 without scanning.
        for (int i = 0; uri != null && i < items.size(); i++) {
            if (uri.equals(items.get(i).getUri())) {
                return i;
            }
        }
        return -1;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Two playlists are the same station's list when their ids match, whatever their tracks.
     */
    public boolean isSameAs(Playlist other) {
        // Two null ids count as the same station.
        return other != null && (id == null ? other.id == null : id.equals(other.id));
    }

    public boolean isIdenticalTo(Object other) {
        return this == other;
    }

    /**
     * Moves to the next track: the same one again when a track ends under ONE_TRACK, any other one
     * in SHUFFLE, else the following one, wrapping round under ALL_TRACKS. Returns false, leaving
     * the index alone, when there is no track to move to.
     */
    public boolean next(AdvanceReason reason) {
        // ONE_TRACK repeats only when a track ends by itself; a user's "next" still moves on.
        if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return true;
        }
        return move(1);
    }

    /**
     * Moves to the previous track, to the last one from the first under ALL_TRACKS, or to any
     * other one in SHUFFLE.
     */
    public boolean previous() {
        return move(-1);
    }

    private boolean move(int step) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        // A single track skips shuffle and follows the step rules below.
        if (playlistMode == PlaylistMode.SHUFFLE && count > 1) {
            int index;
            // Ends because count > 1 leaves at least one other index; from -1 the first pick
            // always differs. Shuffle ignores the repeat mode and never runs out.
            do {
                index = random.nextInt(count);
            } while (index == currentIndex);
            currentIndex = index;
            return true;
        }
        // From -1, next gives 0. Previous gives -2, which wraps to the last track only under
        // ALL_TRACKS.
        int index = currentIndex + step;
        if (index < 0 || index >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // With 3 tracks at index 2, next gives 3, which wraps to 0.
            index = index < 0 ? count - 1 : 0;
        }
        currentIndex = index;
        return true;
    }
}
