/*
 * Shows one radio playlist as a list, with play, pause and stop controls, a track title, a clock
 * and an options menu. It binds to AudioService and drives it both through direct calls and
 * through start-service intents. It learns of player changes through three broadcast receivers
 * that onStart registers and onStop unregisters. An expandable playlist is loaded or rebuilt by
 * the Radio86239_PlaylistManager service, which hands the result back through its static current
 * playlist and a broadcast; otherwise the playlist is built at once from array resources. Shuffle
 * and repeat modes are saved in shared preferences, and the track-info flow runs progress dialog 3
 * while a task fetches details, with dialog 2 showing them.
 */
package com.mivorio.dev331365.app438304;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio86239 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One ThemeHelper is shared by every instance; onCreate uses it to pick the action bar's
     * display options for the list screen.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;
    /**
     * -1 means not yet resolved; onCreate resolves it once and then passes it to ActionBarHelper
     * for theming and for the fallback share title.
     */
    int listIndexOffset = -1;
    private static boolean enabled = true;
    /**
     * Created on first use by showToast and reused afterwards.
     */
    private Toast toast = null;

    private View trackInfoView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    Playlist playlist;
    AudioService audioService;
    /**
     * When false, onStart and playTrack start a new bind; onStop clears it after unbinding.
     */
    boolean bindRequested = false;
    /**
     * Set while a bind is pending, so onStart does not bind a second time; onStop clears it with
     * bindRequested.
     */
    private boolean bindInProgress = false;
    boolean cacheServiceBound;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private Radio86239$AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
    AudioCacheService audioCacheService;

    /**
     * These flags decide which context menu entries onCreateContextMenu adds and which ones
     * onContextItemSelected acts on; only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Replaced in onStart by the default play mode stored in the podcast preferences.
     */
    private PlayMode playerType = PlayMode.STREAM;

    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Built in the constructor, so it exists before any receiver calls restartProgressTicker or
     * pauseProgressTicker.
     */
    ProgressTicker progressUpdater;
    Runnable positionRunnable;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Bound to the thread that creates the activity, so runnables posted from the track-info flow
     * run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the track-info dialog's scroll offset, saved and restored under TrackInfoScrollY.
     */
    int seekPosition;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details dialog 3 is fetching; it is saved across recreation, and a non-null
     * value counts as getting track info in onCreate.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    private CacheUpdateTask2 trackInfoAsyncTask;
    boolean showingTrackInfo;
    /**
     * Set true when the activity is kept for a configuration change and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * List scroll state from the saved bundle; onResume applies it once and then drops it.
     */
    private Parcelable listState;
    private Radio86239$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean shareActionEnabled = false;
    /**
     * Null until the options menu keeps a refresh item, and null again if the menu drops it.
     */
    private MenuItem refreshMenuItem;
    private Radio86239$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Keeps the refresh item in the options menu; it is true only when the playlist can be
     * expanded from resources.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next updateTrackList with a bound service may start track 0 and then clears
     * the flag.
     */
    boolean reloadPending;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner later.
     */
    private boolean progressRequested;
    private boolean playlistExpandable;
    /**
     * Added to list positions to get playlist indices; with its default of 0 the two are the same.
     */
    private int listOffset;
    /**
     * The last text passed to setTrackTitle; receivers compare it with the no-track string, and it
     * is saved with the instance state.
     */
    String statusText;
    AudioCacheStore audioCacheStore;
    boolean showTimeOnNextBlink = false;

    /**
     * Both runnables are handed this activity, so they can reach its package-visible views and
     * service.
     */
    public Radio86239() {
        progressUpdater = new ProgressTicker(new BlinkRunnable5(this));
        positionRunnable = new ProgressUpdateRunnable2(this);
    }

    /**
     * Builds the share text for one item: the title, then the artist, album and genre (the genre
     * is held in year) in parentheses, and for a video the URI after a space. For example, title
     * "Song", artist "A", no album and genre "Rock" gives "Song (A, Rock)". An item with no title
     * falls back to its URI, and a null item leaves the text empty. The result is always wrapped
     * in the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        String artist;
        String album;
        String year;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;

        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getGenre();
                hasArtist = (artist != null && artist.length() > 0);
                hasAlbum = (album != null && album.length() > 0);
                hasYear = (year != null && year.length() > 0);
                // With no detail present, the parentheses are left out entirely.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // For a video, the URI follows the title and details, separated by one
                // space.
                if (item.isVideo()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // With no title the URI stands alone, and a null URI is turned into "" so that no
                // null reaches the format string.
                nowPlaying = item.getUri();
                if (nowPlaying != null && nowPlaying.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    private void setRingtone(int index, int type) {
        // The checks run in order: external storage must be mounted, then a playlist must exist,
        // then the index must be valid. A live stream is refused, and a ringtone also needs
        // telephony. Each refusal shows a toast naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    // getRingtoneTypeName throws for types other than the three RingtoneManager
                    // ones, so type must be one of those for the messages to build.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type))
                                , Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent setRingtoneIntent;
                        // The work is done by SetRingtoneService; it gets the item, the playlist
                        // folder and the type, and its outcome comes back as a broadcast to
                        // setRingtoneReceiver.
                        setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist if it is no older than
     * maxAgeMillis; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
     * playlistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylistIntent;
        loadPlaylistIntent = new Intent("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.action.LOAD", null, this, Radio86239_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86239_playlist.json");
        loadPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylistIntent);
    }

    void updateTrackList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls keep it and only swap in the current
            // playlist, so the ListView keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86239));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // getPreferences is the activity's own preference file, where saveListPosition stores
            // the first visible row and its pixel offset; both default to 0, which means the top
            // of the list.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The flag is cleared after the check even when nothing is started. Track 0 plays only
            // if the service is idle, or if it is stopped on a different playlist.
            if (reloadPending && playlist != null && audioService != null) {
                boolean playingThis = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !playingThis)) {
                    playTrack(0);
                }
                reloadPending = false;
            }
        }
    }

    /**
     * The mode is set both on this screen's playlist and on the service's playlist, which may be a
     * different object, and is saved under PLAYLIST_MODE, which getPlaylistMode reads first.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        settings = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call straight afterwards sees
                // the new value.
                editor.commit();
            }
        }
        // The menu paths pass null, so only the on-screen shuffle button shows a toast.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The service is told directly, and the same mode is stored on the playlist. The REPEAT_MODE
     * preference is what the repeat button reads to pick the next mode in its cycle.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        settings = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * One Toast is created lazily and reused; each call only changes its text and shows it again.
     * Empty or null messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause shows only when playing is reported and the
     * service holds this screen's playlist. Passing true for another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isThis = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * cache path for that URI; each call checks the disk.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * The position must be a valid adapter row: getListAdapter() has to be set, because its
     * getItem is called without a null check. Nothing is sent while the service is unbound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (((AudioItem) getListAdapter().getItem(position)) != null) {
            if (audioService != null) {
                // The service receives this playlist before the play intent, so TRACK_INDEX is
                // read against the right list.
                audioService.setPlaylist(playlist);
                audioService.commitPlaylist();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", position);
                startService(playIntent);
                // Dropping the cached view makes the next updateNowPlaying find it again, and
                // updateNowPlaying sets the title only in that case, so the new track's title is
                // shown.
                trackTitleView = null;
                // With no bind requested, the service is bound now and the connection callback
                // takes over; otherwise the now-playing display is refreshed at once.
                if (!bindRequested) {
                    bindInProgress = true;
                    bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. If the service
     * holds another playlist, one that is neither this screen's object nor the same as
     * newPlaylist, the method returns and the service keeps it. Otherwise the current index
     * carries over; if the old index is -1 or points at a different item than the one playing, the
     * playing item is looked up in newPlaylist by item and then by URI. For example, an old index
     * of -1 with the playing URI at row 2 of newPlaylist makes 2 current. The player state is
     * copied as well.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null) {
            if (newPlaylist != null) {
                Playlist oldPlaylist = audioService.getPlaylist();
                if (oldPlaylist != null) {
                    Playlist.isShared();
                    // When the service already holds this very object, the index search is skipped
                    // and only the player state is copied.
                    if (!oldPlaylist.isIdenticalTo(this.playlist)) {
                        if (!oldPlaylist.isSameAs(newPlaylist)) {
                            return;
                        }
                        int index = oldPlaylist.getCurrentIndex();
                        if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                index = newPlaylist.indexOf(currentItem);
                                if (index == -1) {
                                    index = newPlaylist.indexOfUri(currentItem.getUri());
                                }
                            } else {
                                index = -1;
                            }
                        }
                        // An index not found (-1) leaves newPlaylist's own current index
                        // unchanged.
                        if (newPlaylist.isValidIndex(index)) {
                            newPlaylist.setCurrentIndex(index);
                        }
                    }
                    newPlaylist.setPlayerState(audioService.getState());
                }
                audioService.setPlaylist(newPlaylist);
                audioService.commitPlaylist();
            }
        }
    }

    /**
     * The view is looked up on first use; before the controls exist the call does nothing. Setting
     * it also lets restartProgressTicker run, since that method needs the view.
     */
    void setCurrentTime(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Any type other than RingtoneManager's ringtone, notification or alarm constants throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    void setTrackTitle(String text) {
        // statusText changes even when the view is missing, so saved state and the receivers'
        // no-track checks see the latest text.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with this screen's name, shuffle mode and owner, and makes it the
     * manager's current playlist before the EXPAND action starts. The manager fills it from the
     * four resource arrays and saves it to the JSON file. The refresh spinner stays up until the
     * EXPANDED or ERROR_EXPANDING broadcast reaches playlistManagerReceiver.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent;
        expandPlaylistIntent = new Intent("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86239_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio86239/radio_playlist_438304_331365_86239")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio86239_PlaylistManager.setCurrentPlaylist(playlist);
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86239_track_files);
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86239_track_titles);
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86239_track_descriptions);
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86239_track_types);
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86239_playlist.json");
            expandPlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is redrawn from whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateTrackList(getListView());
        }
    }

    /**
     * The saved mode comes first; without one, the playlist's, then the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        // The saved value must be a PlaylistMode constant name, because valueOf throws for any
        // other string.
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and how far its top edge sits from the list's top. For
     * example, row 7 scrolled 30 pixels up saves listIndex 7 and listTop -30. An empty list saves
     * offset 0. The player state and current index are saved too when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares with isSameAs rather than identity, so a reloaded copy of the same playlist still
     * counts. The result is false while the service is unbound or no playlist exists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * The ticker starts only once setCurrentTime or updateNowPlaying has found the time view, and
     * the view is made visible at the same moment.
     */
    void restartProgressTicker() {
        if (progressUpdater != null) {
            if (currentTimeView != null) {
                progressUpdater.start();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a telephony manager reporting PHONE_TYPE_NONE counts as having no phone; a missing
     * manager is treated as having one.
     */
    private boolean hasTelephony() {
        boolean has = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm == null) {
            has = true;
        } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            has = true;
        }
        return has;
    }

    /**
     * Prefers the service's now-playing text, unless it is empty or the no-track string, and
     * appends a video's URI. With no current service track it uses the playlist's current item. If
     * every source is empty it falls back to the themed screen title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String t = audioService.getNowPlayingText();
            if (t != null && t.length() > 0 && !t.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, t);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isVideo()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, listIndexOffset));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Before the options menu exists, the request is only remembered; onCreateOptionsMenu calls
     * back here once refreshMenuItem is set.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        } else {
            progressRequested = true;
        }
    }

    void resetSeekBar() {
        // onStop drops seekBar, so it is looked up again here before being reset.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // A pending request is cleared too, so a menu created later does not bring the spinner
        // back.
        progressRequested = false;
    }

    final void updateNowPlaying() {
        // Does nothing unless the service plays this screen's playlist. The title is refreshed
        // only when the title view was dropped, by onStop or playTrack. A position of -1 shows
        // 0:00.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // While playing, positionRunnable is posted once, one second (1000 ms) later, on
                // the time view; it runs only if that view has been found.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionRunnable, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current slot, so the slot is set before the
     * SAVE action starts; the file name is the same one that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent;
        savePlaylistIntent = new Intent("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.action.SAVE", null, this, Radio86239_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86239_playlist.json");
        Radio86239_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    void pauseProgressTicker() {
        if (progressUpdater != null) {
            progressUpdater.stop();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told first, because super.onBackPressed finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id;
        Intent playIntent;
        BaseAdapter listAdapter;
        if (v != null) {
            id = v.getId();
            // Play hands this playlist to the service and starts its current index, or 0 when
            // there is no playlist. Pause and stop send the service's own actions, and nothing is
            // sent while the service is unbound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list it moves the track itself. Otherwise only the
                // local current index moves and the rows are redrawn, with no playback started.
                if (isPlayingThisPlaylist()) {
                    playIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    playIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles from the mode getPlaylistMode reports, so a saved preference
                // takes priority over the playlist's own mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent;
        String nowPlaying, shareText;
        boolean result = true;
        // The item id is the list row that onCreateContextMenu stored, and the group id picks the
        // action. The row is shifted by listOffset to give a playlist index; an id of -1 is passed
        // to the superclass.
        int position = item.getItemId();
        int realPosition;

        if (position != -1) {
            realPosition = listOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the track as ringtone, notification or alarm sound. They
                    // act only while the matching flag is on, so an entry added earlier does
                    // nothing after its flag is cleared.
                    if (ringtoneEnabled) {
                        setRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(realPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(realPosition);
                            if (track != null) {
                                nowPlaying = buildNowPlayingText(track);
                                // The share text falls back to the themed screen title when the
                                // built text is empty.
                                shareText = nowPlaying.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, listIndexOffset)) : nowPlaying;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(realPosition);
                        if (item1 != null) {
                            item1.getTrackType().isLiveStream();
                            // The item is stored before dialog 3 opens, because onPrepareDialog
                            // reads pendingTrackItem to start the fetch.
                            pendingTrackItem = item1;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(realPosition);
                        // Groups 11 and 12 download a cacheable, non-live track, with and without
                        // autoplay. A bound cache service is called directly; otherwise a DOWNLOAD
                        // intent carries the URI to the cache service.
                        if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(track.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(realPosition);
                        if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(track.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(realPosition);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(realPosition);
                    break;
                case 15:
                    playTrack(realPosition);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Groups 16 and 17 pause or stop, and only when the chosen row is the
                        // current track of the playlist the service is playing.
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition);
                        if (isCurrent) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition);
                        if (isCurrent) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean doIt = false;
                        // For the current track the player is released and its cache progress set
                        // to 0. For any other track only the progress is zeroed, and only with the
                        // cache service bound. The rows are redrawn only when something changed.
                        boolean isCurrent = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition);
                        if (isCurrent) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(realPosition), 0);
                            }
                            doIt = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(realPosition), 0);
                            doIt = true;
                        }
                        if (doIt) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(realPosition);
                        if (track != null) {
                            // Like the downloads, deletion goes through the bound cache service
                            // or, failing that, a DELETE intent carrying the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(track.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean gettingTrackInfo;
        ViewStub stub;
        ListView lv;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The radio control layout is inflated into the stub. An inflated id of -1 (View.NO_ID)
        // lets the inflated root keep its own id, and a failed inflation hides the stub.
        stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView v1 = (TextView) controls.findViewById(R.id.track_title);
                if (v1 != null) {
                    try {
                        // An invalid colour string is ignored and the title keeps its default
                        // colour.
                        v1.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // ignore
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // Resolved only once, while still -1.
        if (listIndexOffset == -1) {
            listIndexOffset = ActionBarHelper.resolveTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.getOption(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, listIndexOffset);
        }
        lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), R.drawable.radio86239_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }
        // The restored fields match the keys written in onSaveInstanceState. A pending item or an
        // open info dialog counts as getting track info, which affects the load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            seekPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        reloadPending = false;
        // When the manager is already busy, its broadcast delivers the playlist later and nothing
        // is started here. Otherwise an expandable playlist is loaded and a fixed one is built at
        // once from the resource arrays.
        if (!Radio86239_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio86239_track_types, R.array.Radio86239_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A playlist up to one day old is reused unless track info is being shown.
                loadPlaylist(!(showingTrackInfo || gettingTrackInfo) ? 86400000L : 0L);
            } else {
                // The fixed playlist is built straight from the four resource arrays, so it needs
                // no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio86239/radio_playlist_438304_331365_86239")
                        .setResources(this, R.array.Radio86239_track_files
                                , R.array.Radio86239_track_titles
                                , R.array.Radio86239_track_descriptions
                                , R.array.Radio86239_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateTrackList(lv);
            }
        } else {
            // A recreated activity already restored these flags from the bundle; only a fresh
            // start has to compute them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio86239_track_types, R.array.Radio86239_track_files);
            }
            if (Radio86239_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Control the volume using hardware buttons.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The tracker and the service binder are started after the content and the playlist are
        // set up.
        ActivityTracker.onCreate(this);
        ServiceBinder.start(this);
        // Stores the current rotation in lastRotation.
        Display dpy = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (dpy != null) {
            lastRotation = dpy.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each entry gets the raw list row as its item id and its action as the group id, which
        // onContextItemSelected decodes. Nothing is added for a row outside the playlist.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                // The ringtone entry also needs telephony, the same check setRingtone makes.
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        ProgressDialog progressDialog;
        // Dialog 3 is the cancellable "getting info" progress dialog; dialog 2 shows the fetched
        // details. Closing or cancelling dialog 2 clears the showing flag and the pending item,
        // and cancelling also stops a running fetch task.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(Radio86239.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                                pendingTrackItem = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                                pendingTrackItem = null;
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                }
                            }
                        })
                        .create();
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        pendingTrackItem = null;
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ShareActionProvider sap;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem shareItem;
        // The share provider's intent is built once, when the menu is created.
        if (shareActionEnabled) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for an expandable playlist, and a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A fetch task still running is cancelled and the pending item dropped. The service
        // reference is cleared, and the background bitmap is detached from its view.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tapped row becomes a playlist index by adding listOffset; a negative result is
        // ignored.
        int realPos = listOffset + position;
        if (realPos >= 0) {
            playTrack(realPos);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Shuffle returns false after changing the mode, so the item still goes on to
        // ActionBarHelper and the superclass. Repeat items count as handled only when a playlist
        // exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, so updateTrackList can restore it after the
                // playlist is rebuilt.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.onOptionsItemSelected(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so updateTrackList can restore it the next
        // time the list is shown.
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView text;
        View artistHeading;
        View v;
        View albumHeading;
        View yearHeading;
        View shoutcastHeading;
        View descriptionHeading;
        // For dialog 2, each optional field shows its heading, divider and text only when the
        // value is non-empty, and hides all three otherwise. A missing title becomes the no-title
        // string.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                v = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                albumHeading = trackInfoView.findViewById(R.id.album_heading);
                v = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                yearHeading = trackInfoView.findViewById(R.id.year_heading);
                v = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                v = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                v = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // The scroll is posted so that it runs after the dialog lays out its
                            // new text.
                            scrollview.post(new ScrollToRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3, a null pending item posts the unable-to-get-info runnable. A live
            // stream reads its metadata from the stream URI. An asset opens from the playlist
            // folder, and any other item is read from its URI.
            if (pendingTrackItem == null) {
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }
            } else {
                final AudioItem item = pendingTrackItem;
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    ShoutcastMetadataHandler shoutcastMetadataHandler = new ShoutcastMetadataHandler(this, item);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(
                            shoutcastMetadataHandler);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{item.getUri()});
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            String assetName = item.getUri();
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the folder joined with the URI; for example folder
                            // "radio" and URI "a.mp3" give "radio/a.mp3". An empty folder leaves
                            // the URI as it is.
                            if (assetPath != null && !"".equals(assetPath)) {
                                assetName = assetPath + "/" + assetName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetName);
                            assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ResetDisplayRunnable(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTrackInfoTask = new FileTrackInfoTask(callback);
                        trackInfoTask = fileTrackInfoTask;
                        fileTrackInfoTask.execute(new String[]{item.getUri()});
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a restart an expandable playlist is refreshed from the manager's status: an
        // expanded one is expanded again, and a saved one is reloaded if it is no older than one
        // day (86400000 ms).
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86239_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stashed here; onResume applies it once the adapter has been set.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // mark.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here match the ones onCreate reads. The scroll offset is written only
        // while the info dialog is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                seekPosition = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", seekPosition);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refresh(getSupportActionBar(), listIndexOffset);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // The service is bound only when no bind has been requested and none is pending.
        if (!bindRequested) {
            if (!bindInProgress) {
                Intent startIntent;
                bindInProgress = true;
                startIntent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
                startIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
                bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and sets the field to null, so every onStart/onStop pair registers and unregisters
        // once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio86239$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio86239$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio86239$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // Runs last, after the bind request and the receivers are in place.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop, unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio86239_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (trackInfoAsyncTask != null) {
            trackInfoAsyncTask.cancel(true);
            trackInfoAsyncTask = null;
        }
        // Unbinding resets both bind flags, so the next onStart binds again.
        if (bindRequested) {
            unbindService(audioServiceConnection);
            bindRequested = false;
            bindInProgress = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so they are looked up again after a restart. The spinner is
        // hidden and any pending spinner request cleared.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }


}
