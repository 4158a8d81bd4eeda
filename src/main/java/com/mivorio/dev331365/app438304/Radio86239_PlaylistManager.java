/*
 * Runs playlist loading, expansion and saving as background jobs on an IntentService worker
 * thread, choosing each job by the action of the incoming intent. LOAD reads a stored playlist
 * through PlaylistStore and keeps it in the static currentPlaylist. EXPAND rebuilds that playlist
 * with PlaylistBuilder from four string-array resources and can then save it, and SAVE writes
 * currentPlaylist out. Each step records a PlaylistStatus both in a field and in private shared
 * preferences, which the static query methods read, and reports its outcome by broadcast. A CANCEL
 * intent is handled in onStartCommand on the main thread, ahead of the queue, and marks the
 * running store or builder.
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

public class Radio86239_PlaylistManager extends IntentService {
    /**
     * Prefix shared by the preference file, actions, extras and broadcasts; the extra keys leave
     * out the Radio86239 segment that the action and broadcast strings carry.
     */
    private final static String ACTIVITY_PACKAGE = "com.mivorio.dev331365.app438304";
    /**
     * Preference file holding the last status, so getStatus can read it from any ContextWrapper
     * without a running instance of this service.
     */
    private final static String SHARED_PREFS_NAME = ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager";
    private final static String SHARED_PREF_STATUS = "STATUS";

    // Public actions...
    public final static String ACTION_CANCEL =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager.action.CANCEL";
    public final static String ACTION_EXPAND =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager.action.EXPAND";
    public final static String ACTION_LOAD =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager.action.LOAD";
    public final static String ACTION_SAVE =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager.action.SAVE";

    // Public extras...
    public final static String EXTRA_DESCRIPTIONS_RES_ID =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.DESCRIPTIONS_RES_ID";
    /**
     * Names the playlist file for LOAD, SAVE and EXPAND-with-save; it is echoed in the LOADED,
     * NOT_LOADED and SAVED broadcasts, and in ERROR broadcasts when non-null.
     */
    public final static String EXTRA_FILENAME =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.FILENAME";
    public final static String EXTRA_FILES_RES_ID =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.FILES_RES_ID";
    /**
     * Long extra for LOAD; when absent the limit is one day, and zero or a negative value turns
     * the age check off.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_PLAYLIST_ID =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.PLAYLIST_ID";
    /**
     * Boolean extra for EXPAND, read only when EXTRA_FILENAME is not the empty string.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries a PlaylistStatus name in ERROR and NOT_LOADED broadcasts so receivers learn the
     * cause, for example STALE or NOT_FOUND.
     */
    public final static String EXTRA_STATUS =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.STATUS";
    public final static String EXTRA_TITLES_RES_ID =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.TITLES_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID =
            ACTIVITY_PACKAGE + ".PlaylistManager." + "extra.TRACK_TYPES_RES_ID";
    
    // Public broadcasts...
    public final static String BROADCAST_ERROR =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager." + "broadcast.ERROR";
    public final static String BROADCAST_PLAYLIST_EXPANDED =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager." + "broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_LOADED =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager." + "broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager." + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_SAVED =
            ACTIVITY_PACKAGE + ".Radio86239.PlaylistManager." + "broadcast.PLAYLIST_SAVED";
            
    // Variables...
    private volatile PlaylistBuilder expander;
    /**
     * Mirrors the value last passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it, and onDestroy checks it to leave a save running. It is volatile because onDestroy runs
     * on the main thread while jobs run on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent on the main thread and checked by the LOAD and EXPAND branches on the
     * worker thread; nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    /**
     * Static, so every instance of this class in the process shares it and it outlives the
     * service. LOAD and EXPAND replace it, EXPAND and SAVE read it, and other package code reaches
     * it through the getter and setter.
     */
    private static Playlist currentPlaylist;
    /**
     * Store of the latest load or save; onStartCommand and onDestroy mark it cancelled from the
     * main thread.
     */
    private volatile PlaylistStore store;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load was neither cancelled nor failed and its
     * timestamp lies within maxAgeMs of the time read before loading. Every other path returns
     * null, after setting a status unless it was a plain cancel.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMs) {
        Playlist result = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                // A cancelled or failed open returns null, a failed one with ERROR_LOADING, so the
                // caller decides between a not-loaded broadcast and a cancel.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // A non-positive maximum age accepts the stored playlist regardless of its age
                    long ageMs = now - store.timestamp;
                    // With the one-day default of 86,400,000 ms, a timestamp 90,000,000 ms old
                    // gives STALE and a null result; a timestamp ahead of now gives a negative age
                    // and is STALE too.
                    if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nf) {
                // A missing file gets its own NOT_FOUND status, which the LOAD branch passes on in
                // the NOT_LOADED broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    /**
     * Reads the persisted status and gives UNKNOWN when none was ever stored; a stored name
     * matching no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if((sp != null) && (sp.contains(SHARED_PREF_STATUS))) {
            String statusName = sp.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Radio86239_PlaylistManager.currentPlaylist = playlist;
    }
          
    /**
     * Writes the playlist under fileName and broadcasts SAVED. A null playlist, a null or empty
     * name, or an IOException all fall through to ERROR_SAVING and an ERROR broadcast that carries
     * the name when there is one.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if(store != null) {
                try {
                    store.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcast);
                    // Returning here skips the error reporting below the if block.
                    return;
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Sets the field first, then writes with commit(), which is synchronous, so a getStatus call
     * made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString(SHARED_PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must set the error status before calling this;
     * the file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if(playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * These checks read the persisted status, so they reflect the last step any instance recorded,
     * even one that has since been destroyed.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Radio86239_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio86239_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left to finish so the file is written whole; pending or
        // running store work of any other kind is marked cancelled, and a pending or running
        // expansion is cancelled.
        if ((this.status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning())) {
            store.state = CancelState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day.
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist result = null;
                if((fileName != null) && (!"".equals(fileName))) {
                    result = loadPlaylist(fileName, maxAgeMs);
                    // Cancellation can come from the flag, the store or a builder left by an
                    // earlier EXPAND; any one of them turns the outcome into CANCELLED_LOADING
                    // instead of a LOADED or NOT_LOADED broadcast.
                    if ((!cancelled) && ((store == null) || (!store.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
                        if (result != null) {
                            if (result != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes current only on success, so a stale or
                                // failed load keeps the previous one.
                                currentPlaylist = result;
                                broadcast.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcast);                      
                            }
                        } else {
                            // EXTRA_STATUS carries the status loadPlaylist left, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // A null or empty file name is reported as an error without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist expanded = null;
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String fileName = null;
                boolean save = false;
                // EXPAND works on whatever LOAD or setCurrentPlaylist left; with nothing there it
                // reports ERROR_EXPANDING with no playlist id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Each id must name a string-array resource: getStringArray throws
                    // Resources.NotFoundException otherwise, and the default 0 names none.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name also passes this test, so the save flag can still be set;
                    // savePlaylist then rejects the name and reports ERROR_SAVING.
                    if(!"".equals(fileName)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived earlier stops the job before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            // Storing the new builder in the field lets a CANCEL that arrives
                            // during build() reach this run; the builder takes the id, title and
                            // options of the current playlist.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] filesArray = resources.getStringArray(filesResId);
                                String[] titlesArray = resources.getStringArray(titlesResId);
                                String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesResId);
                                // Expand playlist...
                                expanded = expander.setOptions(playlist.getOptions())
                                        .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a builder cancelled during the
                    // build reports CANCELLED_EXPANDING even if it returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // goes out, so receivers that call getCurrentPlaylist see it.
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcast);   
                        }
                        // Saving follows the EXPANDED broadcast and moves the status on to SAVING,
                        // then SAVED or ERROR_SAVING.
                        if(save) {
                            savePlaylist(expanded, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored here as well, so a null playlist or a bad name goes straight
                // from SAVING to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start before the intent is queued, so CANCEL takes
        // effect while an earlier job is still inside onHandleIntent.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Marking the store and builder lets the running load or build notice; the flag
                // covers a job that has not created them yet.
                cancelled = true;
                if (store != null) {
                    store.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on here and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
