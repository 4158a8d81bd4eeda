/*
 * Carries out playlist requests from other components on an IntentService worker thread:
 * onHandleIntent picks the load, expand or save path from the intent's action, and each path ends
 * in a broadcast naming the resulting status plus a filename or playlist id. A successful load or
 * expand replaces the static current playlist, which expand and save requests then work from.
 * Status changes all pass through setStatus, which updates a field and commits the value to shared
 * preferences for the static readStatus queries. Cancellation arrives through onStartCommand on
 * the main thread and is seen by the worker through volatile fields checked after loading and
 * around expanding.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass that loads, expands and saves the current playlist
 * on a worker thread.
 */
public class Radio86236_PlaylistManager extends IntentService {
    /**
     * Shared-preferences file for the persisted status; its name is specific to this class,
     * keeping this manager's status apart from other classes' preferences.
     */
    private static final String PREFS_NAME = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager";

    /**
     * Key used by setStatus to store the status enum's name() and by readStatus to read it.
     */
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Status last set on this instance; it supplies EXTRA_STATUS for error and not-loaded
     * broadcasts and the SAVING check in onDestroy. It is volatile because the worker thread
     * writes it and the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true on a cancel intent and is never reset, so afterwards every load on this
     * instance reports CANCELLED_LOADING and every expand returns before building; saves ignore
     * it.
     */
    private volatile boolean cancelled;

    /**
     * Store of the latest load or save; each operation replaces it, and cancellation from the main
     * thread goes through this field.
     */
    private volatile PlaylistStore playlistFile;

    /**
     * Builder of the latest expand, held so onStartCommand and onDestroy can cancel it during
     * build().
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Static, so all instances and callers of getCurrentPlaylist and setCurrentPlaylist share one
     * playlist; within this class only a successful load or expand assigns it.
     */
    private static Playlist currentPlaylist;

    public Radio86236_PlaylistManager() {
        super("Radio86236_PlaylistManager");
    }

    /**
     * This service contains a single "current" playlist that can be accessed by other components.
     * This returns that static current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Handles the load, expand, save and cancel actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is set to LOADING before the filename is validated, so readStatus
                // reports loading until an error status overwrites it.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the age limit is one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS,
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty filename never reaches the store and ends as ERROR_LOADING; the
                // filename extra is left out of the error only when it is null.
                if (filename != null && !"".equals(filename)) {
                    Playlist result = loadPlaylist(filename, maxAge);
                    // Checked after loadPlaylist whatever it returned: the service flag, the
                    // store's state, or a cancelled builder remaining from an earlier expand each
                    // make the outcome CANCELLED_LOADING, discarding any playlist that was read.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The status remains FRESH from loadPlaylist; the playlist becomes current
                        // before the broadcast goes out.
                        if (result != null) {
                            // send a broadcast on success
                            if (result != null) {
                                Intent success = new Intent();
                                success.setAction(BROADCAST_PLAYLIST_LOADED);
                                success.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = result;
                                success.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(success);
                            }
                        } else {
                            // send a broadcast on failure
                            Intent failure = new Intent();
                            // Reached when no cancellation occurred but no playlist was returned;
                            // EXTRA_STATUS gives the cause loadPlaylist recorded, such as STALE
                            // for an over-age file or NOT_FOUND for a missing one.
                            failure.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            failure.addCategory(Intent.CATEGORY_DEFAULT);
                            failure.putExtra(EXTRA_STATUS, status.name());
                            failure.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(failure);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // expand the current playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local once so a concurrent setCurrentPlaylist cannot swap the
                // playlist partway through the expand.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String currentPlaylistID = playlistToExpand.getId();
                    // Each id refers to a string-array resource; a missing extra yields 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag is set and the filename is not empty. A
                    // null filename still lets the flag be read, so a set flag sends null to
                    // savePlaylist and the request finishes as ERROR_SAVING after the expanded
                    // broadcast.
                    final boolean saveAfter = !"".equals(filename) ? intent
                            .getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist result = null;

                    // Perform playlist operation
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before build() so the main thread can cancel
                            // it mid-build.
                            playlistExpander = new PlaylistBuilder(playlistToExpand.getId(),
                                    playlistToExpand.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources
                                        .getStringArray(filesResId);
                                String[] titles = resources
                                        .getStringArray(titlesResId);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = resources
                                        .getStringArray(trackTypesResId);
                                // The builder receives the old playlist's id, title and options
                                // only; its tracks are not passed on, so the tracks all come from
                                // the four arrays.
                                result = playlistExpander.setOptions(playlistToExpand.getOptions())
                                        .addTracks(files, titles, descriptions,
                                                trackTypes).build();
                            }
                        }
                    }

                    // Cancellation during build() overrides any result the builder produced, and
                    // currentPlaylist keeps its old value.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                    } else {
                        // send a broadcast
                        if (result != null) {
                            // The result becomes current and EXPANDED is recorded ahead of the
                            // broadcast; an optional save afterwards moves the status to SAVING,
                            // then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (result != null) {
                                Intent success = new Intent();
                                success.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                success.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = result;
                                success.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                                sendBroadcast(success);
                            }
                            if (saveAfter) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistID);
                        }
                    }
                } else {
                    // Nothing is current to expand, so the error broadcast holds just the status
                    // with no filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // save the current playlist
                setStatus(PlaylistStatus.SAVING);
                // Uses whichever playlist is current when the request runs; a null playlist or
                // missing filename leads to ERROR_SAVING in savePlaylist.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here - onStartCommand handles this
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as each intent is delivered, ahead of IntentService queuing
        // it, so a cancel reaches an operation already running rather than waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                // The store is cancelled by writing its state field and the builder by cancel();
                // each may still be null if that kind of operation has not begun.
                playlistFile.state = CancelState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf triggers onDestroy; the cancel intent is still queued by super and
            // onHandleIntent takes no action on it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // cancel loading or saving if it is happening
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            playlistFile.state = CancelState.CANCELLED;
        }

        // cancel expanding if it is happening
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    private Playlist loadPlaylist(String filename, long maximumAgeInMilliseconds) {
        Playlist result = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // Taken before load() so the file's age is measured against the start of loading,
                // not its end.
                long fileOpenTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: under the default limit of 86,400,000 ms, a timestamp 90,000,000 ms
                    // older than fileOpenTime exceeds the limit and yields STALE; a timestamp
                    // newer than fileOpenTime gives a negative age and also yields STALE. A limit
                    // of 0 or below disables the check.
                    long ageInMilliseconds = fileOpenTime - playlistFile.timestamp;
                    if (maximumAgeInMilliseconds > 0
                            && (ageInMilliseconds < 0 || ageInMilliseconds > maximumAgeInMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // A Playlist is built only for a file within the age limit; a stale file
                        // returns null with status STALE.
                        result = playlistFile
                                .getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlistToSave, String filename) {
        // Requires a playlist and a non-empty filename; if either is missing nothing is saved and
        // execution falls to the failure broadcast below.
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing it in the field makes it visible to onDestroy, whose SAVING check leaves
            // this save running.
            playlistFile = new PlaylistStore(playlistToSave);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // send a broadcast on success
                Intent success = new Intent();
                success.setAction(BROADCAST_PLAYLIST_SAVED);
                success.addCategory(Intent.CATEGORY_DEFAULT);
                success.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(success);

                // The early return keeps a successful save away from the failure path, which
                // serves both bad input and an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // send a broadcast on failure
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*  * @ Action parameters
    **************************************************************************************************/
    // Action and broadcast extra parameter keys
    public static final String ACTION_LOAD = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.CANCEL";

    public static final String EXTRA_FILENAME = "com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS";

    /*  * @ Broadcast actions
    **************************************************************************************************/
    public static final String BROADCAST_ERROR = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Lets any component with a context read the persisted status, even while the service is
     * stopped. Absent a stored value the result is UNKNOWN; a stored name matching no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String name = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        return result;
    }

    /**
     * These helpers read the persisted value, which holds the last status setStatus wrote even
     * after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // sets the playlist without persisting or broadcasting any information
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The field changes first for this instance's broadcasts; commit() then writes synchronously
     * on the calling thread, so a later readStatus returns the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(PREFS_STATUS, newStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Every error broadcast includes the current status name, while filename and playlist id
     * appear only when non-null, so receivers have to treat both as optional.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        sendBroadcast(broadcast);
    }
}
