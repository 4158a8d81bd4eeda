/*
 * Activity listing a radio playlist whose tracks are played, paused, stopped and stepped through a
 * bound AudioService, with per-track context actions for ringtones, sharing, track info and cache
 * downloads. The playlist is built straight from resource arrays or, when they need expanding,
 * loaded and expanded by the Radio86242_PlaylistManager service. That service hands results back
 * through its static current playlist and through broadcasts caught by receivers registered in
 * onStart and unregistered in onStop. Shuffle and repeat modes live in shared preferences, list
 * scroll in activity preferences, and dialog and track-info state in the instance bundle.
 */
package com.mivorio.dev331365.app438304;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Radio86242 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate asks it for the "list" action bar display option.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * When set, updateList plays track 0 if the service is idle or stopped on another playlist,
     * then clears the flag; onCreate resets it to false.
     */
    boolean pendingSelection;
    /**
     * The activity's own playlist. It is null until built in onCreate or delivered by the playlist
     * manager, and is replaced on each LOADED or EXPANDED broadcast.
     */
    Playlist playlist;
    /**
     * True when the track resources must be expanded by the playlist manager. It chooses loading
     * over direct building in onCreate and enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Content view of track info dialog 2, kept so onPrepareDialog and onSaveInstanceState can
     * reach its child views.
     */
    private View dialogView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private Radio86242$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private LoadTask loadTask;
    /**
     * Track details shown by dialog 2. Each null or empty value hides its section, and all of them
     * are carried across recreation in the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 fetches. It is set by the track-info context action and restored
     * from the bundle, where a non-null value makes onCreate load the playlist with no age
     * allowance.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    AudioCacheStore audioCacheStore;
    /**
     * Scroll offset of the track info dialog, saved only while that dialog shows and applied again
     * through TrackInfoScrollRestorer.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    /**
     * List view state taken from the bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    /**
     * Refresh action in the options menu; null while the menu is not built or the action was
     * removed.
     */
    private MenuItem refreshItem;
    /**
     * Whether onCreateOptionsMenu keeps the refresh action; it is set when the playlist is
     * expandable and is saved in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner later; also saved in the bundle.
     */
    private boolean progressRequested;
    /**
     * These flags decide which context menu entries are added and whether their handlers act;
     * ringtone, notification and alarm start off, and sharing starts on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShare = false;
    private Radio86242$AudioServiceReceiver audioServiceReceiver;
    /**
     * Bound audio service; null until the connection supplies it and again after onDestroy, so
     * callers test it before use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Radio86242$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Last text passed to setTrackTitle, stored even when the title view is missing; the receivers
     * compare it with the no_track string.
     */
    String statusText;
    /**
     * Looked up lazily by setTimeText.
     */
    TextView timeCurrent;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Replaced in onStart by the stored default play mode.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Added to list positions to turn them into playlist indexes; it starts at 0.
     */
    private int listOffset;
    /**
     * Cleared in onStop and looked up again by the Stopped state handler.
     */
    SeekBar seekBar;
    boolean cacheServiceBound;
    /**
     * One toast reused by showToast, so a new message replaces the shown one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * bound marks a live connection, and bindRequested stops onStart from calling bindService
     * again while a bind is pending. onStop clears both only when bound is set.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    boolean showTimeOnNextBlink = false;
    /**
     * Created with the activity on its UI thread, so runnables posted from onPrepareDialog run
     * there after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at creation; stays -1 when no display was returned.
     */
    private int rotation = -1;

    private ServiceConnection audioConnection = new Radio86242ServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio86242CacheConnection(this);

    /**
     * Builds the share text for one item. It uses the title, or the URI when the title is empty,
     * and follows a title with the non-empty album, artist and genre values in parentheses and,
     * for a video, its URI. For example, title "Song", album "Live" and genre "1999" give "Song
     * (Live, 1999)" inside the listening_to format. A titled item with none of the three values
     * gets no parentheses.
     */
    private String nowPlayingText(AudioItem item) {
        String s = "";
        if (item != null) {
            s = item.getTitle();
            if (s == null || s.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                // The third bracketed value is read from the genre field.
                String year = item.getGenre();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    s += " (";
                    if (hasAlbum) {
                        s += album;
                        if (hasArtist) {
                            s += ", " + artist;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasArtist) {
                        s += artist;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                if (item.isVideo()) {
                    if (s.length() > 0) {
                        s += ' ';
                    }
                    s += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    private void setAsRingtone(int position, int ringtoneType) {
        // Each precondition in turn shows its own toast when it fails: mounted external storage, a
        // playlist, a valid index, a non-live track, and telephony when the type is a ringtone.
        // Only when all pass does SetRingtoneService receive the item, the playlist folder and the
        // type; its reply arrives as a broadcast for SetRingtoneReceiver.
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // pass on any device.
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
     * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.action.LOAD", null, this, Radio86242_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86242_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise points it at the current playlist, then
     * restores the scroll position saved by saveListState. It does nothing when listView is null.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86242));
            } else {
                PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // These activity-private preferences are separate from the named file that stores the
            // shuffle and repeat modes.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView view = getListView();
                view.setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSelection && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSameAs(audioService.getPlaylist());
                // An idle service, or a stopped one holding another playlist, starts track 0; a
                // stopped service already holding this playlist keeps its place.
                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrack(0);
                }
                pendingSelection = false;
            }
        }
    }

    /**
     * Sets the mode on both the activity's and the service's playlist, which can be different
     * objects. It stores the mode under PLAYLIST_MODE, the first source getPlaylistMode reads, and
     * toasts the message only when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(playlistMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, applied to the service, the activity's playlist and the
     * REPEAT_MODE key read by the repeat toggle in onClick.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service holds this playlist; the
     * play button shows in every other case. Both buttons are looked up lazily.
     */
    void updatePlayPause(boolean isPlaying) {
        boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given track has already been downloaded to the audio cache.
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks trackIndex as current. Then, if the adapter yields an item and the service is bound,
     * it hands the playlist to the service, turns autoplay off and starts the play action with
     * that index. The adapter must already be set by updateList, because the item is read from it.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.commitPlaylist();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing the view reference makes refreshPlayerUi rewrite the title from the service
            // on its next run.
            trackTitleView = null;
            // While unbound, the same play intent is also used to bind; when bound, the UI is
            // refreshed at once.
            if (!bound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    // Hands a freshly loaded playlist to the audio service, keeping the service's current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist. When the service has no
        // playlist yet, the new one is set directly with no index or state carried over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isShared();
                // When the service's playlist is not identical to the activity's, it must at least
                // be the same as the new one, or the hand-over is skipped; the current track index
                // is then carried over.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played;
                    // otherwise the played item is searched for in the new playlist, first as an
                    // item, then by URI. For example, if index 3 no longer matches and the played
                    // item sits at 5 in the new playlist, index 5 becomes current. An invalid
                    // result leaves the new playlist's index unchanged.
                    int startTrackIndex = servicePlaylist.getCurrentIndex();
                    if (startTrackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(startTrackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceAudioItem = audioService.getCurrentItem();
                        if (serviceAudioItem != null) {
                            startTrackIndex = newPlaylist.indexOf(serviceAudioItem);
                            if (startTrackIndex == -1) {
                                startTrackIndex = newPlaylist.indexOfUri(serviceAudioItem.getUri());
                            }
                        } else {
                            startTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(startTrackIndex)) {
                        newPlaylist.setCurrentIndex(startTrackIndex);
                    }
                }
                // The player state is copied whenever the service already had a playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.commitPlaylist();
        }
    }

    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * statusText is stored first, so it is current even when the title view cannot be found.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist carrying only a name, automatic loading, the current playlist mode, repeat
     * OFF and this class as owner. It then asks the manager to expand it from the four track
     * resource arrays and save it afterwards. The result arrives as a PLAYLIST_EXPANDED broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86242_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        final String rootPath = "Radio86242/radio_playlist_438304_331365_86242";
        Playlist playlistToExpand = builder.setName(rootPath).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlistToExpand != null) {
            // Placed in the manager's current-playlist slot before the EXPAND request starts;
            // PlaylistManagerReceiver later reads the expanded result from that same static slot.
            Radio86242_PlaylistManager.setCurrentPlaylist(playlistToExpand);
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86242_track_files);
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86242_track_titles);
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86242_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86242_track_types);
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86242_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING error
            // hides it.
            showRefreshing();
        } else {
            // On failure the list is rebuilt from whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The saved mode comes first; without one, the playlist's, then the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        // A stored name that is not a PlaylistMode constant makes valueOf throw.
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset for updateList, plus the playlist's player
     * state and current index. It is called from onPause and before a refresh.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so its offset counts as 0.
        int top = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service holds the same
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE means none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order: the service's now-playing text unless it equals the
     * no_track string, with a video URI appended; then the activity playlist's current item; then
     * the app title. Each choice is wrapped in listening_to.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String statusText = audioService.getNowPlayingText();
            if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, statusText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isVideo()) {
                if (text.length() > 0) {
                    // A video's URI is added even when no now-playing text was found, with a space
                    // only between two parts.
                    text += ' ';
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = nowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Shows the spinner on the refresh action if it exists; otherwise it records the request so
     * onCreateOptionsMenu can show the spinner once the menu is built.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        } else {
            progressRequested = true;
        }
    }

    /**
     * Clears both the shown spinner and any pending request.
     */
    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressRequested = false;
    }

    /**
     * Acts only when the service plays this playlist. The title is taken from the service only
     * when no title view has been looked up yet, and a position of -1 shows 0:00.
     */
    final void refreshPlayerUi() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int trackPosition = audioService.getPosition();
                if (trackPosition != -1) {
                    setTimeText(TimeFormatter.format(trackPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    // While playing, progressRunnable is scheduled one second later on the time
                    // label, so it is skipped if that view was not found.
                    timeCurrent.postDelayed(progressRunnable, 1000);
                }
            } else {
                // A playing playlist with no current track shows 0:00.
                setTimeText("0:00");
            }
            updatePlayPause(audioService.isPlaying());
        }
    }

    /**
     * The playlist is placed in the manager's current-playlist slot before the SAVE request is
     * started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.action.SAVE", null, this, Radio86242_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86242_playlist.json");
        Radio86242_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Created with the activity; the audio receiver starts it on pause and stops it in the other
     * states.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ProgressTickListener(this));
    Runnable progressRunnable = new Radio86242ProgressUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View thisButton) {
        if (thisButton != null) {
            final int id = thisButton.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this playlist to the service, so pressing play switches the
                    // service to it.
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    Intent serviceIntent = new android.content.Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    serviceIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go to the service when it plays this playlist; otherwise they only
                // move the playlist's current index and redraw the list.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the mode getPlaylistMode
                // resolves, with a toast naming the new state.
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        final int groupId = item.getGroupId();
        int menuIndex = item.getItemId();
        if (menuIndex != -1) {
            menuIndex += listOffset;
            switch (groupId) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            // Share describes the chosen item with nowPlayingText, falling back to
                            // the app title, and starts a plain-text send.
                            AudioItem streamItem = playlist.getItem(menuIndex);
                            if (streamItem != null) {
                                String text = nowPlayingText(streamItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    // Group 6 stores the item and opens dialog 3, whose onPrepareDialog starts the
                    // fetch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(menuIndex);
                    break;
                case 15:
                    playTrack(menuIndex);
                    break;
                case 16:
                    // Pause and stop (groups 16 and 17) act only when the service holds this
                    // playlist and the chosen index is current.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                        audioService.commitPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                        audioService.commitPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Groups 11 and 12 queue a cache download for cacheable, non-live tracks. A bound
                // cache service is called directly; otherwise an intent starts AudioCacheService
                // with the URI. The intent path sends AUTOPLAY true for 11 and false for 12, and
                // the direct call differs only in its last argument.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            String path = audioItem.getUri();
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(path, false, true);
                                } else {
                                    Intent queueIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    queueIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", path);
                                    queueIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                                    startService(queueIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            String path = audioItem.getUri();
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(path, false, false);
                                } else {
                                    Intent queueIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    queueIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", path);
                                    queueIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                                    startService(queueIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one, group 13 does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            String path = audioItem.getUri();
                            audioCacheService.cancelDownload(path);
                        }
                    }
                    break;
                case 19:
                    // Deleting the cached file works bound or unbound, using a DELETE intent when
                    // unbound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            String path = audioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(path);
                            } else {
                                Intent cancelIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cancelIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", path);
                                startService(cancelIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    // Group 18 releases the player if the chosen track is the one playing, and
                    // resets the item's cache progress to 0 when the cache service is bound; the
                    // list is redrawn only if either happened.
                    if (audioService != null && playlist != null) {
                        boolean notifyDataSetChanged;
                        boolean isPlayingThis = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex);
                        if (isPlayingThis) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                            }
                            notifyDataSetChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(menuIndex), 0);
                            notifyDataSetChanged = true;
                        } else {
                            notifyDataSetChanged = false;
                        }
                        if (notifyDataSetChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            // If nothing is inflated, the stub is hidden.
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color when the color can't be parsed.
                    }
                }
            }
        }
        boolean shouldLoad = false;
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
        // Resolved only once; a value already held by this instance is reused.
        if (themeId == (-1)) {
            themeId = ActionBarHelper.resolveTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, themeHelper.getOption(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), R.drawable.radio86242_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Semi-transparent grey layer drawn over the background image.
            frosting.setBackgroundColor(0x7f333333);
        }
        // A restored trackInfoItem means a track info fetch was under way, so shouldLoad makes the
        // playlist load below pass an age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                shouldLoad = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingSelection = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file. The age
        // limit is one day (24*60*60*1000 = 86,400,000 ms) unless track info is pending or
        // showing, in which case 0 is passed. A playlist that is not expandable is built at once
        // from the files, titles, descriptions and types arrays and shown.
        if (!Radio86242_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio86242_track_types, R.array.Radio86242_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || shouldLoad ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio86242/radio_playlist_438304_331365_86242").setResources(this, R.array.Radio86242_track_files, R.array.Radio86242_track_titles, R.array.Radio86242_track_descriptions, R.array.Radio86242_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // While the manager is busy, a fresh start still works out whether the refresh action
            // is needed, and an expansion in progress shows the spinner; the playlist itself
            // arrives later through PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio86242_track_types, R.array.Radio86242_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio86242_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceBinder.start(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuIndex = adapterMenuInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(menuIndex)) {
                AudioItem item = playlist.getItem(menuIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog theDialog = null;
        switch (id) {
            case 0:
                theDialog = DialogFactory.create(this);
                break;
            case 2:
                dialogView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                theDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, new Radio86242TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio86242TrackInfoCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                theDialog = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new TrackInfoGatherCancelListener(this));
                break;
            default:
                theDialog = super.onCreateDialog(id);
                break;
        }
        return theDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService theAudioService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the list position to a playlist index before playing.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it once the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    if (audioService != null) {
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        return handled || ActionBarHelper.onOptionsItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListState();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (dialogView != null) {
                    TextView titleText = (TextView) dialogView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            // An empty title still shows a placeholder rather than hiding the row.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = dialogView.findViewById(R.id.artist_heading);
                    View line = dialogView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) dialogView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = dialogView.findViewById(R.id.album_heading);
                    line = dialogView.findViewById(R.id.album_line);
                    textView = (TextView) dialogView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = dialogView.findViewById(R.id.year_heading);
                    line = dialogView.findViewById(R.id.year_line);
                    textView = (TextView) dialogView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = dialogView.findViewById(R.id.shoutcast_heading);
                    line = dialogView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) dialogView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = dialogView.findViewById(R.id.description_heading);
                    line = dialogView.findViewById(R.id.description_line);
                    textView = (TextView) dialogView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the saved scroll offset is applied after the text is
                                // laid out.
                                scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            if (trackInfoItem != null) {
                final AudioItem audioItem = trackInfoItem;
                // Live streams use StreamInfoTask and assets are opened from the playlist folder;
                // other items use FileTrackInfoTask on the URI. Each task reports to a listener
                // bound to this activity and item.
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    Radio86242MetadataListener callback = new Radio86242MetadataListener(this, audioItem);
                    final StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[] {audioItem.getUri()});
                } else {
                    trackInfoItem = audioItem;
                    Radio86242TrackInfoListener callback = new Radio86242TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        final AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = audioItem.getUri();
                            // A non-empty folder is prefixed, so folder "tracks" and URI "a.mp3"
                            // open "tracks/a.mp3".
                            String prefix = playlist != null ? playlist.getFolder() : null;
                            if (prefix != null && !"".equals(prefix)) {
                                fileName = prefix + '/' + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            // On a failed open, the task and item are cleared and the failure is
                            // reported through the handler after this call returns.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoFailedRunnable(this, audioItem));
                            }
                        }
                    } else {
                        final FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {audioItem.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    // Without an item, a no-info runnable is posted instead of starting any task.
                    handler.post(new NoTrackInfoRunnable(this));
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
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86242_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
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
        // Marks that the activity is being recreated across a configuration change.
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && dialogView != null) {
            View view = dialogView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
        ActionBarHelper.refresh(getSupportActionBar(), themeId);
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if it is not running.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio86242$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneServiceFilter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceFilter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
            setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio86242$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistServiceFilter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistServiceFilter.addAction("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistServiceFilter.addAction("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistServiceFilter.addAction("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.ERROR");
            playlistServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio86242$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistServiceFilter);
            }
        }
        refreshPlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio86242_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bound) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }
}
