/*
 * Shows a radio playlist as a list. It binds to AudioService for playback and talks to
 * Radio86241_PlaylistManager through started-service intents, whose replies arrive on broadcast
 * receivers. onCreate either builds the playlist directly from resource arrays or, when those
 * arrays are expandable, asks the manager to load a saved JSON copy and falls back to expanding.
 * onStart binds the service and registers three receivers, and onStop unbinds and unregisters
 * them. Receivers and helper classes reach private state through the static methods at the end.
 * Shuffle and repeat modes persist in a shared preferences file and are pushed to both the local
 * and the service's playlist.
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

public class Radio86241 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Every LOAD, EXPAND and SAVE request names this file, so all of them read and write the same
     * saved playlist.
     */
    private final static String PLAYLIST_FILENAME = "Radio86241_playlist.json";
    private static boolean enabled = true;
    private static ThemeHelper adHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeIndex = -1;
    /**
     * The playlist the list shows. The playlist manager receiver replaces it, and it is compared
     * with the service's playlist through isSameAs to decide whether this screen owns playback.
     */
    Playlist playlist;
    /**
     * Null whenever no service is connected, and onDestroy clears it. Code in this class checks it
     * before use.
     */
    AudioService audioService;
    private PlayMode playMode = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together stop onStart from binding twice. bindRequested stays
     * true from the bindService call until onStop unbinds.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioCacheService audioCacheService;
    private boolean retainingConfig;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * When true, the next updateList starts track 0 if the service is idle, or stopped on a
     * different playlist, and then clears the flag.
     */
    boolean restoringPlaylist;
    /**
     * True when the resource arrays need expanding. In that case the refresh action is offered,
     * onRestart rechecks the manager and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showTimeOnNextBlink = false;
    private final Handler handler = new Handler();
    private Radio86241$AudioServiceReceiver audioReceiver;
    private Radio86241$SetRingtoneReceiver ringtoneReceiver;
    boolean cacheServiceBound;
    boolean showingTrackInfo;
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Added to adapter positions to get playlist indexes. This private field is never assigned in
     * the class, so it stays 0.
     */
    private int listOffset;
    AudioCacheStore audioCacheStore;
    TextView elapsedTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Mirrors the last text given to the title view, even when the view was not found. It is saved
     * across recreation and compared with the no-track string by the audio receiver.
     */
    String statusText;
    private int displayRotation = -1;
    private Radio86241$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The list view state from the restored bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    private PlaylistLoadTask adLoader;
    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
    private ServiceConnection cacheConnection = new PlaylistCacheServiceConnection(this);
    /**
     * The ticker drives the paused-time blink. startBlinking and stopBlinking start and stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new TimeBlinkListener(this));
    Runnable progressRunnable = new ElapsedTimeUpdater(this);

    /**
     * Puts the title first and lists the present parts in brackets in the order album, artist,
     * genre; the genre value is held in the year variable. For title "A", an empty album, artist
     * "B" and genre "C", the result is "A (B, C)". A video item gets its URI appended. With no
     * title the URI is used, or the empty string, and the result is always passed through the
     * listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getGenre();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = title + " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                } else {
                    nowPlaying = title;
                }
                if (item.isVideo()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * The request goes ahead only if external storage is mounted, a playlist exists and the index
     * is valid. Live streams are refused for every type, and the ringtone type is refused on
     * devices without telephony. Otherwise SetRingtoneService is started with the item, the
     * playlist folder and the type. Its outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int fileIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(fileIndex)) {
                    selectedItem = playlist.getItem(fileIndex);
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        String settingText = getRingtoneTypeName(ringtoneType);
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, settingText),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        Intent requestIntent = new Intent(this, SetRingtoneService.class);
                        requestIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        requestIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        requestIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(requestIntent);
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than
            // ringtone, notification or alarm.
            String settingText = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage, settingText),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The age limit travels as an extra. onCreate passes 0 while track info is being shown or
     * reloaded, and otherwise 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day. The manager
     * answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent i = new Intent("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.LOAD", null, this,
                              Radio86241_PlaylistManager.class);
        i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    private void updateList(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap its playlist, so the list keeps
            // the same adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86241));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // This restores the scroll position that saveListPosition stored, meaning the first
            // visible row and its pixel offset from the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // This auto-start happens only while restoringPlaylist is set. The service must be
            // idle, or stopped while holding a different playlist, so a track that is already
            // playing is not interrupted.
            if (restoringPlaylist && playlist != null && audioService != null) {
                boolean audioSame = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !audioSame)) {
                    playTrack(0);
                }
                restoringPlaylist = false;
            }
        }
    }

    /**
     * Sets the mode on both the screen's playlist and the service's playlist, because they need
     * not be the same object. The value is stored under PLAYLIST_MODE, which getPlaylistMode reads
     * before anything else. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist l = null;
        if (audioService != null) {
            l = audioService.getPlaylist();
        }
        if (l != null) {
            l.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist and stores it under REPEAT_MODE.
     * The repeat toggle in onClick reads that stored value to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Reuses one Toast object, so a new message replaces the text of the visible one instead of
     * queueing another toast.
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

    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when the service is playing this screen's playlist;
        // otherwise the play button shows. Both buttons are looked up lazily and cached.
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the index on the local playlist, hands the playlist to the service and sends the
     * service's play action with that track index. trackTitleView is reset so that
     * updatePlaybackUi sets the title again. If the service is not bound yet, the same intent is
     * used to bind it.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter, and playback is only requested when that item
        // and the service both exist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.commitPlaylist();
            audioService.setAutoPlay(false);
            Intent i = new Intent(audioService.getPlayAction(),
                                  null,
                                  this,
                                  audioService.getClass());
            i.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", index);
            startService(i);
            trackTitleView = null;
            if (!serviceBound) {
               bindRequested = true;
               bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    private void setElapsedTime(String text) {
        if (elapsedTimeView == null) {
            elapsedTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setText(text);
        }
    }

    /**
     * Turns a RingtoneManager type into its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * statusText is recorded even if the title view cannot be found, so the text still survives
     * recreation.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Seeds the manager with an empty playlist that carries the name, the shuffle mode, repeat OFF
     * and this class as owner. The EXPAND request then names the four resource arrays and asks the
     * manager to save after expanding. The reply is a PLAYLIST_EXPANDED or ERROR broadcast. If the
     * builder returns null, a toast is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.EXPAND", null,
                              getApplicationContext(), Radio86241_PlaylistManager.class);
        PlaylistBuilder ppb = new PlaylistBuilder(this);
        Playlist emptyPlaylist = ppb.setName("Radio86241/radio_playlist_438304_331365_86241")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (emptyPlaylist != null) {
            Radio86241_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86241_track_files);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86241_track_titles);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86241_track_descriptions);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86241_track_types);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The saved mode comes first; without one, the playlist's, then the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // Only setPlaylistMode writes this key, and it writes mode.name(), so valueOf can parse
        // the stored value back.
        String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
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

    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // Storing the top pixel offset of the first visible child lets setSelectionFromTop in
        // updateList restore the exact scroll, not just the row. When no child is shown the offset
        // is 0.
        int listTop = (topView == null) ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * False whenever the service or the local playlist is null, so callers may use the service
     * after a true result.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = (audioService != null &&
            playlist != null &&
            playlist.isSameAs(audioService.getPlaylist()));
        return playingThisPlaylist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this screen's playlist to the service and plays its current index, or
            // index 0 when there is no playlist. Player type 3 matches the type used when onStart
            // binds.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.commitPlaylist();
                    Intent i = new Intent(audioService.getPlayAction(),
                                          null,
                                          this,
                                          audioService.getClass());
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null,
                                          this, audioService.getClass());
                    startService(i);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                                          this, audioService.getClass());
                    startService(i);
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this list, the service steps to the previous track.
                // Otherwise only the local index moves and the rows are redrawn, and no playback
                // starts.
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPrevAction(), null,
                                          this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                                          this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles shuffle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL. Each change shows a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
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
        boolean handled;
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        // The item id is the adapter position that onCreateContextMenu stored, and listOffset
        // turns it into a playlist index. The group id picks the action. An id of -1, or an
        // unknown group, is left to the superclass.
        if (itemId != -1) {
            itemId += listOffset;
            switch (groupId) {
                case 1:
                    // The ringtone, notification and alarm flags start false and are not changed
                    // in this class, so those groups do nothing unless the flags are set.
                    if (ringtoneEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        String shareText;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                // Falls back to the listening_to text built from the action bar
                                // title when the built text is empty.
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareText = nowPlaying;
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            // The result of isLiveStream is discarded. Dialog 3 then decides
                            // between stream and file info when onPrepareDialog runs for
                            // pendingTrackItem.
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 both request a download of a cacheable, non-live item. They go
                // through the bound cache service or, when it is absent, a DOWNLOAD intent whose
                // AUTOPLAY extra is true for 11 and false for 12.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.requestDownload(audioItem.getUri(), false, true);
                                    } else {
                                        Intent i = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
                                                              getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
                                        i.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.requestDownload(audioItem.getUri(), false, false);
                                    } else {
                                        Intent i = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
                                                              getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
                                        i.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Deleting a cached copy needs a bound cache service; without one this group does
                // nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.deleteCache(audioItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback of the chosen row.
                case 14:
                    playTrack(itemId);
                    break;
                case 15:
                    playTrack(itemId);
                    break;
                // Pause (16) and stop (17) act only when the service holds this playlist and the
                // chosen row is its current track.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist.isSameAs(audioService.getPlaylist());
                        if (playingTrack && playlist.isCurrentIndex(itemId)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist.isSameAs(audioService.getPlaylist());
                        if (playingTrack && playlist.isCurrentIndex(itemId)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(i);
                        }
                    }
                    break;
                // Resets the saved progress of the row to 0. If the row is the service's current
                // track of this playlist, the player is also released. The rows are redrawn only
                // when something was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean playingTrack = playlist.isSameAs(audioService.getPlaylist());
                        boolean resetAudio = false;
                        if (playingTrack && playlist.isCurrentIndex(itemId)) {
                            audioService.commitPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.release();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                            }
                            resetAudio = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                            resetAudio = true;
                        }
                        if (resetAudio) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Cancels a download through the bound cache service, or otherwise sends a DELETE
                // intent for the item's URI.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            } else {
                                Intent i = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null,
                                                      getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
                                startService(i);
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

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the list layout and the radio control stub, wires the play, pause and stop
        // buttons, and applies the theme. It then restores dialog and flag state from the bundle
        // and obtains the playlist: directly from the resource arrays, through a manager load, or
        // by waiting for a load already in progress.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // ColorParser may throw IllegalArgumentException; in that case the title keeps its
                // layout colour.
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.resolveTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayOptions(actionBar, false, adHelper.getOption(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            BitmapLoader.loadResourceIntoView(backgroundImage, getResources(),
                                              R.drawable.radio86241_background_image);
        }
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // An ARGB colour with alpha 0x7F, so the frosting layer is roughly half opaque over
            // the background image.
            v.setBackgroundColor(0x7F333333);
        }
        boolean reloadTrackInfo = false;
        // These bundle values let a recreated activity reopen the track-info dialog or resume a
        // fetch that was interrupted, and restore the status text and refresh flags.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                reloadTrackInfo = true;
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        restoringPlaylist = false;
        // If the manager is already loading or expanding, no new request is made. The pending
        // result will arrive on the receiver, and the spinner is shown if an expansion is running.
        if (!Radio86241_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                            R.array.Radio86241_track_types,
                                            R.array.Radio86241_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh load (age 0) is forced while track info is involved; otherwise a saved
                // copy up to one day old is acceptable.
                loadPlaylist(showingTrackInfo || reloadTrackInfo ? 0 : (1000 * 60 * 60 * 24));
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once.
                PlaylistBuilder ppb = new PlaylistBuilder(this);
                playlist = ppb.setName("Radio86241/radio_playlist_438304_331365_86241")
                        .setResources(this, R.array.Radio86241_track_files,
                                R.array.Radio86241_track_titles,
                                R.array.Radio86241_track_descriptions,
                                R.array.Radio86241_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(lv);
            }
        } else {
            // On a fresh start these flags cannot come from a bundle, so they are worked out again
            // from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                R.array.Radio86241_track_types,
                                                R.array.Radio86241_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio86241_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ServiceBinder.start(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Items are added with the adapter position as their id. onContextItemSelected adds
        // listOffset again to reach the playlist index.
        int position = aInfo.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(6, aInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    // The ringtone option is offered only on devices that report telephony.
                    if (hasTelephony()) {
                        menu.add(1, aInfo.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled) {
                    menu.add(2, aInfo.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, aInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, aInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Dialog 0 comes from DialogFactory, dialog 3 is the progress dialog shown while info is
        // fetched, and dialog 2 shows the track info. onPrepareDialog fills in dialogs 2 and 3
        // each time they are shown.
        switch(id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PlaylistTrackInfoProgressCancelListener(this));
                break;

            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new PlaylistTrackInfoOkListener(this));
                builder.setOnCancelListener(new PlaylistTrackInfoCancelListener(this));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action provider is given an intent built from the current track when the menu
        // is created.
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        // Cancelling the running info task and dropping pendingTrackItem stops a late result from
        // reaching this destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        // Clearing the drawables releases the background bitmap together with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored, and the superclass is called in every case.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            // The shuffle cases leave handled false, so ActionBarHelper and the superclass also
            // see these items.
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

            // The list position is saved first so that updateList can restore it after the
            // expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.goto_current_track:
                // The no-current-track toast is shown whether or not a playlist exists.
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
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
        // Saves the scroll position, player state and current track on every pause, so updateList
        // can restore them later.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills each section from the trackInfo fields. An empty value hides that
        // section's heading, divider and text. When a description is shown, the scroll view gets a
        // posted runnable for the saved scroll position.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View divider = (View) trackInfoView.findViewById(R.id.artist_line);
                    TextView infoTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoArtist);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                    heading = (View) trackInfoView.findViewById(R.id.album_heading);
                    divider = (View) trackInfoView.findViewById(R.id.album_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoAlbum);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                    heading = (View) trackInfoView.findViewById(R.id.year_heading);
                    divider = (View) trackInfoView.findViewById(R.id.year_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoYear);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                    heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoShoutcast);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                    heading = (View) trackInfoView.findViewById(R.id.description_heading);
                    divider = (View) trackInfoView.findViewById(R.id.description_line);
                    infoTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setText(trackInfoDescription);
                            infoTextView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new PlaylistScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (infoTextView != null) {
                            infoTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the info task for pendingTrackItem. A live stream is read through
            // StreamInfoTask on its URI, an asset through AssetInfoTask on an opened descriptor,
            // and anything else through FileTrackInfoTask on its URI.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    PlaylistMetadataResultListener callback = new PlaylistMetadataResultListener(this, pendingTrackItem);
                    StreamInfoTask task =  new StreamInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    PlaylistTrackInfoResultListener callback = new PlaylistTrackInfoResultListener(this, pendingTrackItem);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        AssetFileDescriptor descriptor = null;
                        try {
                            String asset = item.getUri();
                            // A non-empty folder is prefixed. Folder "radio" and URI "a.mp3" give
                            // "radio/a.mp3", while a null or empty folder leaves the URI as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                asset = folder + "/" + asset;
                            }
                            descriptor = getAssets().openFd(asset);
                            task.execute(descriptor);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and PlaylistTrackInfoRunnable is posted for the item.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new PlaylistTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, PlaylistNoTrackRunnable is posted.
                if (handler != null) {
                    handler.post(new PlaylistNoTrackRunnable(this));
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
        // For expandable playlists the manager's stored status is read again. EXPANDED triggers a
        // fresh expansion, SAVED a load with the one-day age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio86241_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
        // Set during a configuration change; onPause resets it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state goes into the bundle here and comes back through onRestoreInstanceState
        // and onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // pendingTrackItem is stored only while an info fetch is pending. onCreate treats its
        // presence as a reason to load with age 0.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.refresh(getSupportActionBar(), themeIndex);
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binds with the START action and player type 3 only if neither bound nor already
        // requested. This check is what prevents a second bind between onStart calls.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent i = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null,
                                  this, AudioService.class);
            i.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
            bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so the pairs stay balanced.
        if (audioReceiver == null) {
            IntentFilter intFilter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
            intFilter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intFilter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
            intFilter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
            intFilter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
            intFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio86241$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intFilter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
            intFilter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
            intFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio86241$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intFilter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intFilter.addAction("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intFilter.addAction("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intFilter.addAction("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intFilter.addAction("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.ERROR");
            intFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio86241$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intFilter);
            }
        }
        // Refreshes the controls from whatever service is already connected.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when no manager save or expansion is in progress, so it does not overlap a
        // job that is already running.
        if(playlistExpandable && !Radio86241_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (adLoader != null) {
            adLoader.cancel(true);
            adLoader = null;
        }
        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so that they are looked up again after the activity
        // restarts.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
        // false.
        boolean hasTelephony = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasTelephony;
    }

    private Intent createShareIntent() {
        String shareText = "";
        // The service's now-playing text is used first, unless it is empty or the no-track string,
        // and a video's URI is appended to it.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isVideo()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Used only when the service has no current track and the local playlist has a current
            // index other than -1.
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        }
        // If both sources give nothing, the text falls back to listening_to with the action bar
        // title.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // When the refresh item does not exist yet, the request is stored in
        // startProgressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    final void updatePlaybackUi() {
        // Does nothing unless the service is playing this playlist. The title is set only when the
        // title view is not cached, which is why playTrack and onStop null trackTitleView.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int time = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (time != -1) {
                    setElapsedTime(TimeFormatter.format(time));
                } else {
                    setElapsedTime("0:00");
                }
                boolean playing = audioService.isPlaying();
                // While playing, progressRunnable is posted one second ahead on the elapsed time
                // view.
                if (playing && elapsedTimeView != null) {
                    elapsedTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.SAVE",
                              null,
                              this,
                              Radio86241_PlaylistManager.class);
        i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager takes the playlist from its static current slot, so the slot is filled
        // before the SAVE intent is started.
        Radio86241_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    // Static entry points for the receivers and helper classes that live outside this class.

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    static void refreshList(Radio86241 radio, ListView listView) {
        radio.updateList(listView);
    }

    static boolean hasSeekBar() {
        // hasSeekBar, showsElapsedTime, showsNowPlayingText, usesAudioCache and defaultRepeatMode
        // return fixed values, and the receivers call several of them only to discard the result.
        return false;
    }

    static boolean isCached(Radio86241 radio, String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // path the cache service maps that URI to.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the audio service, carrying over the current track and state
    // when the service is already playing the same playlist.
    static void applyPlaylist(Radio86241 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            // If the service has no playlist yet, the new one is handed over without any
            // carry-over.
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                Playlist.isShared();
                if (!current.isIdenticalTo(radio.playlist)) {
                    // The service holds a different playlist, so the method returns without
                    // handing this one over.
                    if (!current.isSameAs(playlist)) {
                        return;
                    }
                    // The service's index is kept only if it points at the item the service is
                    // actually playing. Otherwise that item is looked up in the new list, first as
                    // an object and then by URI. For example, if the service plays URI X and X
                    // sits at index 4 of the new list, the current index becomes 4.
                    int trackIndex = current.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(current.getItem(trackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = playlist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 leaves the new list's own current index as it is.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied so the rows show the right play state.
                playlist.setPlayerState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.commitPlaylist();
        }
    }

    static void showPlaying(Radio86241 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static boolean showsElapsedTime() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static AudioItem clearPendingTrackItem(Radio86241 radio) {
        // clearPendingTrackItem, resetTrackInfoScroll, clearTrackInfoTask, clearRestoringPlaylist
        // and clearAudioCacheStore reset a field and return the reset value.
        radio.pendingTrackItem = null;
        return null;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScroll(Radio86241 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio86241 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void showStatusText(Radio86241 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void showElapsedTime(Radio86241 radio, String text) {
        radio.setElapsedTime(text);
    }

    static void stopBlinking(Radio86241 radio) {
        // Leaves the elapsed time visible, because the blink may have hidden it. Nothing happens
        // until the time view has been looked up.
        if (radio.progressTicker != null && radio.elapsedTimeView != null) {
            radio.progressTicker.stop();
            radio.elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void resetPosition(Radio86241 radio) {
        // The seek bar is looked up lazily here. The elapsed time goes back to "0:00" even when no
        // seek bar is found.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setElapsedTime("0:00");
    }

    static void startBlinking(Radio86241 radio) {
        // startBlinking only starts the ticker; stopBlinking stops it and makes the time visible
        // again.
        if (radio.progressTicker != null) {
            radio.progressTicker.start();
        }
    }

    static void playFirstTrack(Radio86241 radio) {
        radio.playTrack(0);
    }

    static boolean clearRestoringPlaylist(Radio86241 radio) {
        radio.restoringPlaylist = false;
        return false;
    }

    static AudioCacheStore clearAudioCacheStore(Radio86241 radio) {
        radio.audioCacheStore = null;
        return null;
    }
}
