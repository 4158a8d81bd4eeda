/*
 * Shows the radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService through start-service intents. onStart binds the service and registers three
 * receivers that write back into this class's package-level fields; onStop may save the playlist,
 * then unbinds the service and unregisters the receivers. An expandable playlist is loaded or
 * expanded by Radio86236_PlaylistManager and handed back through its static current playlist;
 * otherwise it is built straight from resource arrays. Shuffle and repeat modes persist in shared
 * preferences and reach both this playlist and the service's, while scroll and track-info dialog
 * state survive through preferences and saved instance state.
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

public class Radio86236 extends SherlockListActivity implements View.OnClickListener {
    private static boolean verboseLogging = true;

    /**
     * Shared by every instance; it supplies the action bar display option for the "list" screen in
     * onCreate.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Body of dialog 2, inflated in onCreateDialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset, and both skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * Track details shown by dialog 2. A null or empty value hides that row, and all of these
     * values are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Vertical scroll of the track-info dialog, saved only while the dialog is showing and 0 on
     * restore otherwise.
     */
    int trackInfoScrollY;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is fetching. A non-null value at save time is restored and makes
     * onCreate load the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTaskAlt trackInfoTask;
    /**
     * Lookup task started by dialog 3. It is cancelled in onDestroy and cleared when an asset file
     * cannot be opened.
     */
    TrackInfoTask trackInfoLoader;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private Radio86236$PlaylistManagerReceiver playlistManagerReceiver;

    private boolean playlistExpandable;
    private Radio86236$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * When true, the next refreshList with a bound service starts track 0 if the service is idle
     * or stopped on another playlist, then clears itself; onCreate resets it to false.
     */
    boolean pendingPlaylistSync;
    /**
     * Ringtone, notification and alarm entries are offered and acted on only while their flags are
     * true.
     */
    private boolean ringtoneEnabled = false;
    /**
     * Refresh item from the current options menu. It is null before the menu exists or when the
     * refresh entry was removed, and progress requests are deferred while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs without a refresh item, so that onCreateOptionsMenu shows
     * the spinner once the item exists; it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh entry in the options menu; it is set true only for expandable playlists.
     */
    private boolean needRefreshAction;

    private ImageView backgroundImage;

    /**
     * -1 means the action bar theme is not resolved yet; onCreate resolves it once.
     */
    int themeIndex = -1;

    /**
     * Read from preferences on every onStart.
     */
    private PlayMode playerMode = PlayMode.STREAM;
    /**
     * Playlist shown in the list; the playlist-manager receiver replaces it when a load or
     * expansion finishes.
     */
    Playlist playlist;
    private Toast statusToast = null;
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Whether dialog 2 is up; saved so the track-info state can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * with the instance and compared against the no-track string by the audio receiver.
     */
    String statusText;
    private Radio86236$AudioServiceReceiver audioServiceReceiver;

    /**
     * Added to list positions to get playlist indices in click and context-menu handling.
     */
    private int playlistOffset;
    AudioCacheStore audioCacheStore;
    AudioCacheService audioCacheService;

    /**
     * onStart binds only while both flags are false, so a bind already in progress is not
     * repeated; onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Lets the share entry appear in the context menu and be acted on.
     */
    private boolean shareEnabled = true;
    /**
     * Controls whether the options menu keeps the share action and its provider.
     */
    private boolean showShareAction = false;

    boolean showTimeOnNextBlink = false;

    /**
     * Posts runnables from onPrepareDialog so they run after the current dialog preparation
     * returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnection4(this);

    /**
     * Started and stopped by the audio receiver as playback starts, pauses and stops.
     */
    ProgressTicker positionTimer = new ProgressTicker(new BlinkRunnable4(this));
    /**
     * Posted on the time view one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater3(this);
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * Set when a configuration change retains the instance, and cleared again on every onPause.
     */
    private boolean retainingConfiguration;

    /**
     * Builds the listening-to line for an item: the title, then in parentheses whichever of album,
     * artist and the getGenre value (kept as year) are non-empty, joined by commas, then the URI
     * for video items. For title "Song", album "A", no artist and year "1999", the text becomes
     * "Song (A, 1999)" before it passes through R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // Without a title the URL stands in, and album, artist, year and isVideo are not
            // looked at.
            if (text == null || text.length() <= 0) {
                // If no title, just use the filename as text
                String name = item.getUri();
                if (name == null || name.length() <= 0) {
                    name = "";
                }
                text = name;
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getGenre();
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // The parentheses appear only when at least one of the three parts is non-empty,
                // and commas go only between the parts that are present.
                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // Reached only when the item has a title; untitled items already show their URI.
                if (item.isVideo()) {
                    // Include track name or URL
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        // Any item, including null, ends up inside the listening_to format string.
        return getString(R.string.listening_to, text);
    }
    
    /**
     * Every request code falls through to the default branch and the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The tracker hears of the back press before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();

    }

    /**
     * Routes the control buttons by view id. Playback buttons send intents to the service, list
     * navigation falls back to moving the local cursor, and the shuffle and repeat indicators
     * cycle their modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play first makes the service adopt and commit this playlist, so the intent's
                // track index refers to it; without a playlist the index sent is 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.commitPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    // Player type 3 is the same value onStart sends when binding.
                    intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, the service moves to the other track;
                // otherwise only the local cursor moves and the rows redraw to show it.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);

                } else if (this.playlist != null) {
                    this.playlist.previous();
                    // Force ListView to update its UI state
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    // Force ListView to update its UI state
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffling and switches back to
                // SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    mode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
                } else { // currently shuffling
                    mode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the stored mode (OFF when none) and advances it from OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. A stored name outside RepeatMode makes valueOf
                // throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        setRepeatMode(mode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(mode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        setRepeatMode(mode, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Item ids carry the list position chosen in onCreateContextMenu, and group ids pick the
     * action; the position plus playlistOffset indexes the playlist.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int index = menuItem.getItemId();
        // -1 marks an item without a position, which the superclass handles.
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        boolean handled = true;
        index += playlistOffset;
        switch (menuItem.getGroupId()) {
            // Groups 11 and 12 download a cacheable, non-live item, with and without autoplay.
            // When the cache service is not bound, the request is sent as a start-service intent
            // instead.
            case 11: {
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            // Will show error dialog if needed
                            this.audioCacheService.requestDownload(item.getUri(), false, true);

                        } else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                            startService(intent);
                        }

                    }
                }
                break;
            }
            case 12: {
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            // Will show error dialog if needed
                            this.audioCacheService.requestDownload(item.getUri(), false, false);

                        } else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: { // Cancel download
                // Cancelling needs the cache service to be bound; otherwise nothing happens.
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem item = this.playlist.getItem(index);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            }
            case 14: { // Play next
                // Both play groups start the chosen track through playTrack.
                playTrack(index);
                break;

            }
            case 15: {
                playTrack(index);
                break;
            }
            case 16: {
                // Pause and stop apply only when the chosen row is the current track of the
                // playlist the service holds; autoplay is switched off before the intent is sent.
                if (this.audioService != null && this.playlist != null &&
                        this.playlist.isSameAs(this.audioService.getPlaylist()) &&
                        this.playlist.isCurrentIndex(index)) {
                    this.audioService.commitPlaylist();
                    this.audioService.setAutoPlay(false);
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null &&
                        this.playlist.isSameAs(this.audioService.getPlaylist()) &&
                        this.playlist.isCurrentIndex(index)) {
                    this.audioService.commitPlaylist();
                    this.audioService.setAutoPlay(false);
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // For the current track of the service's playlist, the player is released and its
                // cache progress reset. For any other row, only the cache progress goes back to 0.
                // The list redraws only if one of these happened.
                if (this.audioService != null && this.playlist != null) {
                    boolean uiChanged = false;
                    if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.commitPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.audioService.release();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        }
                        uiChanged = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                        uiChanged = true;
                    }

                    if (uiChanged) {
                        // Force ListView to update its UI state
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                // Deletes the cached copy, directly when the cache service is bound and otherwise
                // through a DELETE intent.
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(index);
                    if (item != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(item.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 6: { // Get track info
                if (this.playlist == null) break;
                AudioItem item = this.playlist.getItem(index);
                if (item == null) break;
                item.getTrackType().isLiveStream();
                // The item is stored before dialog 3 is shown, because onPrepareDialog reads it to
                // start the lookup.
                this.trackInfoItem = item;
                this.showDialog(3);
                break;
            }
            case 1: { // Set as ringtone
                // Ringtone groups act only while their flag is on; setAsRingtone does the
                // remaining checks.
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: { // Set as notification sound
                if (notificationSoundEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: { // Set as alarm sound
                if (alarmSoundEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case 4: { // Share track info
                if (shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            // An empty text falls back to the action bar title inside the
                            // listening_to string.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    // The send activity starts only when an item was found; each failure has
                    // already shown a toast.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            default: {
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        }
        return handled;
    }

    /**
     * Sets up views and buttons and restores saved dialog and title state. It then either asks the
     * playlist manager for the playlist or builds the playlist directly, before registering with
     * the activity tracker and the service binder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate music control view stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub becomes the radio controls layout; an inflated id of -1 (View.NO_ID) lets the
        // inflated root keep its own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    // A colour string the parser rejects leaves the title with its layout colour.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up once and wired to onClick; a button missing from the layout is
        // skipped.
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

        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.resolveTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false,
                    themeHelper.getOption(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            BitmapLoader.loadResourceIntoView(this.backgroundImage, this.getResources(), R.drawable.radio86236_background_image);
        }
        View frostView = (View) findViewById(R.id.background_frosting);
        if (frostView != null) {
            frostView.setBackgroundColor(0x7f333333);
        }

        boolean gettingInfo = false;
        // A non-null trackInfoItem on restore means a lookup was under way when the activity went
        // away.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = this.trackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Puts the saved title straight back on screen.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.pendingPlaylistSync = false;
        // While the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so nothing new is requested.
        if (!Radio86236_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio86236_track_types, R.array.Radio86236_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // With no dialog state the max age is 86400000 ms, which is one day; showing or
                // fetching track info passes 0 instead.
                long maxAgeMillisecs = (this.showingTrackInfo || gettingInfo) ? 0 : 86400000;
                loadPlaylist(maxAgeMillisecs);
            } else {
                // A non-expandable playlist is built at once from the resource arrays and needs no
                // round trip through the manager.
                this.playlist = new PlaylistBuilder(this)
                        .setName("Radio86236/radio_playlist_438304_331365_86236")
                        .setResources(this, R.array.Radio86236_track_files,
                                R.array.Radio86236_track_titles, R.array.Radio86236_track_descriptions,
                                R.array.Radio86236_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // On a fresh start the expandable flag is recomputed; after recreation it comes from
            // saved state.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio86236_track_types, R.array.Radio86236_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // Puts the spinner back up when an expansion is still running.
            if (Radio86236_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Hardware button will control output volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ServiceBinder.start(this);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each entry's item id is the list position, which
     * onContextItemSelected offsets again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + playlistOffset;
        // Rows that fall outside the playlist get no menu entries.
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                // A missing item gets a generic header and no track-info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio; notification and alarm entries do not.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the indeterminate progress shown during a lookup, dialog 2 shows the gathered
     * track details, and dialog 0 comes from DialogFactory; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                dialog = progressDialog;
                break;
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog fills this view each time the dialog is
                // shown.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this));
                dialog = builder.create();
                break;
            }
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Builds the options menu from two resources; the share and refresh items are removed unless
     * their flags keep them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.showShareAction) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareAction.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // Only a kept refresh item is remembered, and a spinner requested before the menu existed
        // is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the lookup task and drops the references to the service and the background
     * drawables, after the tracker and superclass have been told.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = this.audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        // Clearing both drawables releases the background bitmap along with the view reference.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position plus playlistOffset gives the playlist index; negative indices are
        // ignored.
        int index = position + this.playlistOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Menu ids are handled here first, then by ActionBarHelper, then by the superclass; each later
     * step runs only while the earlier ones left handled false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // The no-current-track toast is shown in every case.
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(Radio86236.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Repeat items count as handled only when a playlist exists; without one they reach
            // the later handlers.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // Shuffle items change the mode but leave handled false, so the later handlers also
            // see them.
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.refresh:
                // Saves the scroll position and player state before a new expansion replaces the
                // list.
                handled = true;
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActionBarHelper.onOptionsItemSelected(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Persists list scroll and player state each time the screen leaves the foreground.
        savePlaybackState();
        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills dialog 2 from the stored track details, or, for dialog 3, starts the lookup that
        // matches the chosen item.
        super.onPrepareDialog(id, dialog);

        if (id == 2) { // Show track info
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each detail has a heading, a divider line and a value. All three show when the
                // value is non-empty and hide otherwise, and the same pattern repeats for album,
                // year, shoutcast and description.
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);

                TextView value = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(this.trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);

                value = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(this.trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);

                value = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(this.trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);

                value = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(this.trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);

                value = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (value != null) {
                        value.setText(this.trackInfoDescription);
                        value.setVisibility(View.VISIBLE);
                        // Restoring the saved scroll is posted so that it runs after the new text
                        // has been laid out.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) { // Get track info
            if (this.trackInfoItem != null) {
                // Live streams are read from their URI, bundled assets through a file descriptor,
                // and everything else as a file path. The task goes into trackInfoLoader so that
                // onDestroy can cancel it.
                boolean isLive = this.trackInfoItem.getTrackType().isLiveStream();
                AudioItem targetItem = this.trackInfoItem;
                if (isLive) { // Live stream
                    MetadataCallback2 analyzer = new MetadataCallback2(this, targetItem);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(analyzer);
                    trackInfoLoader = streamInfoTask;
                    streamInfoTask.execute(targetItem.getUri());
                } else {
                    TrackInfoCallback4 analyzer = new TrackInfoCallback4(this, targetItem);
                    if (targetItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(analyzer);
                        trackInfoLoader = assetInfoTask;
                        try {
                            String assetItemUri = targetItem.getUri();
                            // Assets live under the playlist folder when one is set. For example,
                            // folder "radio" and URI "a.mp3" open "radio/a.mp3", while a null or
                            // empty folder opens the URI as is.
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            String assetPathname = assetItemUri;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetPathname = assetFolder + "/" + assetItemUri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetPathname);
                            assetInfoTask.execute(fd);

                        } catch (IOException e) {
                            // An asset that cannot be opened clears the lookup state and posts
                            // ShowInfoRunnable for the item instead of running the task.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            this.trackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new ShowInfoRunnable(this, targetItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileInfoTask = new FileTrackInfoTask(analyzer);
                        trackInfoLoader = fileInfoTask;
                        fileInfoTask.execute(targetItem.getUri());
                    }
                }
            } else if (this.uiHandler != null) {
                // Without an item to look up, ShowErrorRunnable is posted.
                this.uiHandler.post(new ShowErrorRunnable(this));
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

        // For expandable playlists, a manager status of EXPANDED expands again and SAVED reloads
        // the saved file with a one-day max age; other statuses leave the list alone.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86236_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, when the list is ready to take it.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once; clearing it keeps later resumes from jumping back to this position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Only a non-null item is stored, so a missing key restores null, which means no lookup.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows. Otherwise no key is
        // written and onCreate falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start reads the play mode, binds the service unless it is connected or binding, and
        // registers each receiver that onStop removed.
        ActivityTracker.onStart(this);
        ActionBarHelper.refresh(getSupportActionBar(), this.themeIndex);
        this.playerMode = PodcastPreferences.getDefaultPlayMode(this);

        if (!serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            // The bind uses the START action with player type 3, and BIND_AUTO_CREATE creates the
            // service if needed.
            Intent serviceIntent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, this.audioServiceConnection, BIND_AUTO_CREATE);

        }

        // Receivers are created only when null, so a start without a matching stop does not
        // register them twice.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio86236$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) registerReceiver(this.audioServiceReceiver, filter);
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio86236$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio86236$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) registerReceiver(this.playlistManagerReceiver, filter);
        }

        // Shows the current service state at once rather than waiting for the next broadcast.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding.
        if (this.playlistExpandable) {
            if (!Radio86236_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        // Unbinds only while connected, and clears both flags so the next onStart binds again.
        if (this.serviceConnected) {
            unbindService(this.audioServiceConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Dropping these makes the next title and seek bar updates look the views up again.
        this.trackTitleView = null;
        this.seekBar = null;

        // The spinner is cleared because the receiver that would hide it has just been
        // unregistered.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    private void setAsRingtone(int index, int type) {
        // Hands a track to SetRingtoneService as the given RingtoneManager type after checking
        // storage, playlist, index, live stream and telephony, and shows a toast for each failure.
        String status = Environment.getExternalStorageState();
        // Nothing is attempted unless external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (this.playlist != null) {
                AudioItem item = this.playlist.isValidIndex(index) ? this.playlist.getItem(index) : null;
                if (item != null) {
                    boolean isLive = item.getTrackType().isLiveStream();
                    // Live streams cannot become ringtones.
                    if (isLive) {
                        String text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {

                        // Reached when the device has telephony or the type is not TYPE_RINGTONE,
                        // since notification and alarm sounds need no phone. The result comes back
                        // as a RINGTONE_SET or ERROR broadcast.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // Startup intent will attempt to load saved playlist
        Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.LOAD", null, this, Radio86236_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86236_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Shows this.playlist in the list, creating the adapter on first use and swapping its playlist
     * afterwards. It then restores the saved scroll and, if a sync is pending, starts playback.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio86236);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // listIndex and listTop are the values written by savePlaybackState; both default to
            // 0, so a first run starts at the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                ListView list = getListView();
                list.setSelectionFromTop(listIndex, listTop);
            }

            // For example, a stopped service holding the same playlist does not start track 0,
            // while an idle service, or a stopped one holding another playlist, does. The flag is
            // cleared either way once both a playlist and a service exist.
            if (this.pendingPlaylistSync && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isIdle() || (isStopped() &&
                // !samePlaylist).
                if (this.audioService.isIdle() || this.audioService.isStopped() && !samePlaylist) {
                    playTrack(0);
                }
                this.pendingPlaylistSync = false;
            }
        }
    }

    // Hands the given playlist to the audio service, carrying over the service's current track and state
    void attachPlaylistToService(Playlist newPlaylist) {
        // Without a service or a new playlist, nothing happens.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isShared();
                // A service playlist that is neither identical to the screen's old playlist nor
                // the same as the new one blocks the hand-over and leaves the service untouched.
                if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when it still points at the service's
                    // current item. Otherwise the item is found in the new playlist by identity,
                    // then by URI, and -1 means it was not found.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index outside the new playlist leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state onto the new playlist before the service
                // adopts it.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.commitPlaylist();
        }
    }

    boolean isCachedLocally(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the cache file it
        // maps to exists.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    private void playTrack(int index) {
        // Makes index current. Then, if the adapter has an item there and a service is bound, the
        // service adopts this playlist and plays that index with autoplay off.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // getListAdapter must be non-null here; the adapter is read with the same index used for
        // the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.commitPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes updatePlaybackUi set the title again.
            this.trackTitleView = null;

            // When not yet connected, the same play intent is used to bind, and the UI refresh
            // waits for the connection.
            if (!this.serviceConnected) {
                this.serviceBinding = true;
                bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Applies the repeat mode to the service and the playlist, stores it under REPEAT_MODE,
        // and shows a toast only for a non-empty message.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Display current repeat state
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        // Like setRepeatMode, except the mode goes to the service's playlist rather than the
        // service, and is stored under PLAYLIST_MODE.
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // Display current shuffle state
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void showToast(String message) {
        // One toast is reused, so a second message replaces the first instead of queueing behind
        // it.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Playing counts only for this playlist, and exactly one of play and pause is visible when
        // both buttons exist.
        boolean isPlaying = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void setTimeText(String text) {
        // Finds the time view on first use; without one the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private String getRingtoneTypeName(int type) {
        // Returns the localised name for the alarm, notification or ringtone type; any other type
        // throws IllegalArgumentException.
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    final void expandPlaylist() {
        // Starts a rebuild of the playlist from resource arrays by the manager, which saves it
        // afterwards and answers with PLAYLIST_EXPANDED or ERROR.
        Intent expandIntent = new Intent("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio86236_PlaylistManager.class);
        // The builder is given no resources here; the resource ids travel in the intent instead.
        PlaylistBuilder builder = new PlaylistBuilder(this)
                .setName("Radio86236/radio_playlist_438304_331365_86236")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName());
        Playlist expandedPlaylist = builder.build();
        if (expandedPlaylist != null) {
            Radio86236_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86236_track_files);
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86236_track_titles);
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86236_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86236_track_types);
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86236_playlist.json");
            expandIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            // The spinner stays up until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If no playlist could be built, the list is redrawn with the existing playlist.
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The saved PLAYLIST_MODE wins; without it, the mode comes from this playlist, then the
        // service, then SEQUENTIAL. A stored name outside PlaylistMode makes valueOf throw.
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    final void savePlaylist() {
        // The playlist is set as the manager's current playlist before the SAVE request starts.
        Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.action.SAVE", null, this, Radio86236_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86236_playlist.json");
        Radio86236_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private void savePlaybackState() {
        // Records scroll as the first visible row and that row's top offset. Row 5 drawn 20 px
        // above the list top saves 5 and -20, which refreshList later passes to
        // setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View panel = getListView().getChildAt(0);
        if (panel != null) {
            listTop = panel.getTop();
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Player state and current index are stored only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Compares playlists only, so it is also true while the service is paused or stopped on
        // this playlist.
        return this.audioService != null &&
                this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // Reports telephony when no TelephonyManager is available; otherwise a phone type other
        // than PHONE_TYPE_NONE is required.
        boolean hasTelephony = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    private Intent createShareIntent() {
        // Share text prefers the service's now-playing text, then the playlist's current item,
        // then the action bar title, each wrapped in listening_to.
        Intent shareIntent;
        String currentTrack = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String currentTitle = this.audioService.getNowPlayingText();
            // The no-track placeholder is not shared; a video item still adds its URI, so the text
            // may be just the URI.
            if (currentTitle != null && currentTitle.length() > 0
                    && !currentTitle.equals(getString(R.string.no_track))) {
                currentTrack = getString(R.string.listening_to, currentTitle);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (item.isVideo()) {
                    if (currentTrack.length() > 0) {
                        currentTrack += " ";
                    }
                    currentTrack += item.getUri();
                }
            }
        } else if (this.playlist != null) {
            int currentIndex = this.playlist.getCurrentIndex();
            // -1 means no current track, which leaves the text empty for the fallback below.
            if (currentIndex != -1) {
                AudioItem currentItem = this.playlist.getCurrentItem();
                currentTrack = buildNowPlayingText(currentItem);
            }
        }

        if (currentTrack.length() == 0) {
            currentTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // Swaps in the spinner when the refresh item exists, and otherwise records the request for
        // onCreateOptionsMenu.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        // Restores the refresh icon and drops any deferred request.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    final void updatePlaybackUi() {
        // Refreshes the title, elapsed time and buttons from the service, but only while the
        // service holds this playlist.
        if (this.audioService != null && isPlayingThisPlaylist()) {
            // Set display to current state
            if (this.audioService.hasCurrentTrack()) {
                // The title is taken from the service only when the title view has been dropped,
                // as after onStop or playTrack.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                // -1 from the service means there is no position, which is shown as 0:00.
                if (position != -1) {
                    String timeText = TimeFormatter.format(position);
                    this.setTimeText(timeText);
                } else {
                    this.setTimeText("0:00");
                }
                // Schedules positionUpdater one second out while playing; the time view is needed
                // to post it on.
                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                this.setTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    void setTrackTitle(String format) {
        // Stores the text in statusText before touching the view, so it is saved and compared even
        // when the view is not found.
        this.statusText = format;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(format);
        }
    }
}
