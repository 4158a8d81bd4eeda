/*
 * Shows a radio playlist as a list with transport buttons and drives a bound audio service through
 * intents. An expandable playlist is loaded or expanded by the playlist manager service and comes
 * back through the playlist receiver, while a fixed one is built from array resources in onCreate.
 * onStart binds the service and registers the three receivers that onStop unregisters; playback
 * state then flows from the audio receiver into setTrackTitle, setElapsedTime and
 * updatePlayButtons. Shuffle and repeat choices are applied to the playlists or service and saved
 * in shared preferences, and track info is fetched by async tasks chosen by item kind.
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

public class Radio86237 extends SherlockListActivity implements View.OnClickListener {
   private static boolean firstLaunch = true;
   private static ThemeHelper preferenceHelper = new ThemeHelper();

   /**
    * Ids for showDialog, built in onCreateDialog and filled in onPrepareDialog each time the
    * dialog is shown.
    */
   private static final int DIALOG_ABOUT = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;
   /**
    * Context menu groups; onCreateContextMenu adds items under them with the row position as item
    * id, and onContextItemSelected dispatches on the group.
    */
   private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
   private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
   private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
   private static final int CONTEXT_MENU_GROUP_SHARING = 4;
   private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
   
   /**
    * Name given to every playlist this activity builds, whether from resources in onCreate or as
    * the target of an expansion in expandPlaylist.
    */
   private static final String PLAYLIST_CACHE_FILENAME = "Radio86237/radio_playlist_438304_331365_86237";

   /**
    * Posts the track-info fallback runnables when an asset cannot be opened or no item is pending.
    */
   private final Handler uiHandler = new Handler();
   private int displayRotation = -1;
   
   /**
    * Stays -1 until onCreate fills it from ActionBarHelper.resolveTheme; it is then passed to the
    * other ActionBarHelper calls and used for the share text fallback.
    */
   int playingTrackIndex = -1;

   private boolean retainingConfig;
   /**
    * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
    * onResume, which then clears it.
    */
   private Parcelable savedListState;

   private Radio86237$PlaylistManagerReceiver playlistReceiver;

   /**
    * Whether the track resources are expanded by the playlist manager; it chooses between manager
    * loading and a resource-built playlist in onCreate, drives reloads in onRestart and saving in
    * onStop, and is kept across recreation.
    */
   private boolean playlistExpandable;
   /**
    * When set, the next refreshList starts track 0 if the service is idle or stopped on another
    * playlist, then clears it.
    */
   boolean needsListRefresh;
   
   /**
    * Written by the audio receiver; onStop nulls it so a later lookup finds the current view.
    */
   SeekBar seekBar;
   private View trackInfoView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private Toast toast = null;
   private TextView trackTitleView;
   TextView timeCurrentView;
   /**
    * Track info dialog contents, saved in onSaveInstanceState and read back in onCreate so the
    * dialog reopens with the same text and scroll offset.
    */
   boolean showingTrackInfo;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   int trackInfoScrollY;
   /**
    * Item whose info is being fetched; onCreate treats a restored non-null value as an open dialog
    * and then loads the playlist with a max age of 0.
    */
   AudioItem pendingInfoItem;
   /**
    * Running info task, cancelled with interruption in onDestroy.
    */
   TrackInfoTask infoLoadTask;
   /**
    * Cancelled and cleared in onStop.
    */
   private RadioCacheSyncTask infoDialogTask;
   /**
    * Null until onCreateOptionsMenu keeps the refresh item, and null when no refresh action is
    * wanted; showProgressAction then only records the request in refreshInProgress.
    */
   private MenuItem refreshMenuItem;


   /**
    * Cleared in onDestroy; the code here checks it for null before use, either directly or through
    * isServicePlayingThis.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   boolean cacheServiceBound;
   private Radio86237$AudioServiceReceiver audioServiceReceiver;

   private Radio86237$SetRingtoneReceiver ringtoneReceiver;

   /**
    * serviceBinding keeps onStart from binding again while a bind is pending; onStop clears both
    * flags after unbinding.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   /**
    * As initialised only the share entry passes these gates, which both onCreateContextMenu and
    * onContextItemSelected check.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationSoundEnabled = false;
   private boolean alarmSoundEnabled = false;
   private boolean shareEnabled = true;
   private boolean showShareAction = false;
   /**
    * needRefreshAction keeps the refresh item in the options menu; refreshInProgress holds a
    * progress request made before that item existed, which onCreateOptionsMenu replays.
    */
   private boolean needRefreshAction;
   private boolean refreshInProgress;

   boolean showTimeOnNextBlink = false;
   /**
    * Re-read from PodcastPreferences on every onStart.
    */
   private PlayMode sourceType = PlayMode.STREAM;
   
   AudioCacheStore audioCacheStore;
   
   /**
    * Added to list row positions to turn them into playlist indexes, both for clicks and for the
    * context menu.
    */
   private int listOffset;
   Playlist playlist;

   /**
    * Handed to bindService in onStart and playTrack, and to unbindService in onStop.
    */
   private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);

   private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
   String statusText;

   /**
    * Started by the receivers when the service is paused on this playlist, and stopped on
    * Preparing, Stopped and Playing.
    */
   ProgressTicker progressHelper = new ProgressTicker(new BlinkRunnableAlt(this));
   /**
    * Posted to the time view one second after refreshPlaybackUi finds the service playing.
    */
   Runnable elapsedTimeUpdater = new ProgressUpdaterAlt(this);

  @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   } 

   @Override
   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Builds the listening-to text: the title, then album, artist and genre (read into year) in
    * parentheses, comma-joined with empty parts left out, plus the uri after a space for a titled
    * video item. Title "Song", no album, artist "Band", genre "Rock" gives "Song (Band, Rock)".
    * With no title the uri alone is used, or an empty value when that too is empty; a null item
    * yields the format string with an empty value.
    */
   private String buildNowPlayingText(AudioItem item) {
      String result = "";
      if (item != null) {
         result = item.getTitle();
         if (result != null && result.length() > 0) {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getGenre();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasAlbum || hasArtist || hasYear) {
               result += " (";
               if (hasAlbum) {
            	   result += album;
                  if (hasArtist)
                     result += ", " + artist;
                  if (hasYear)
                     result += ", " + year;
               } else if (hasArtist) {
            	   result += artist;
                  if (hasYear)
                     result += ", " + year;
               } else if (hasYear)
            	   result += year;
               result += ")";
            }
            if (item.isVideo()) {
               if (result.length() > 0)
                  result += " ";
               result += item.getUri();
            }
         } else {
            String uri = item.getUri();
            if (uri != null && uri.length() > 0)
            	result = item.getUri();
            else
            	result = "";
         }
      }
      return getString(R.string.listening_to, result);
   }

   /**
    * Checks whether the audio cache service holds a cached file for the given uri.
    */
   boolean isCached(String uri) {
      // The file check runs only with a bound cache service and a non-empty uri; the file must
      // then exist at the path the service gives for that uri.
      return audioCacheService != null && uri != null && uri.length() > 0
         && new File(audioCacheService.getFilePath(uri)).exists();
   }

   /**
    * Hands the given playlist to the service, keeping the service's current track selected.
    */
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.isShared();
            // When the service's playlist is not the activity's own, the new playlist must be the
            // same as the service's or the method returns without handing anything over; when it
            // is the activity's own, the index step is skipped.
            if (!servicePlaylist.isIdenticalTo(playlist)) {
               if (!servicePlaylist.isSameAs(newPlaylist))
                  return;
               // The service playlist's index is kept if it still points at the service's current
               // item; otherwise that item is found in the new playlist, first as an item, then by
               // uri. An item that moved from index 2 to 5 yields 5; no current item or no match
               // gives -1, and an invalid index leaves the new playlist's own index.
               int failover = servicePlaylist.getCurrentIndex();
               if (failover == -1 || !AudioItem.isSame(servicePlaylist.getItem(failover), 
                  audioService.getCurrentItem())) {
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     failover = newPlaylist.indexOf(currentItem);
                     if (failover == -1)
                        failover = newPlaylist.indexOfUri(currentItem.getUri());
                  } else
                     failover = -1;
               } 
               if (newPlaylist.isValidIndex(failover))
                  newPlaylist.setCurrentIndex(failover);
            }
            // The service's player state is copied whenever the service already had a playlist.
            newPlaylist.setPlayerState(audioService.getState());
         }
         // Also reached when the service had no playlist yet, so the new one is installed in that
         // case too.
         audioService.setPlaylist(newPlaylist);
         audioService.commitPlaylist();
      }
   }

   /**
    * Play installs this playlist in the service and starts playback at its current index, or 0
    * without a playlist; pause and stop only send the service's actions. Prev and next go through
    * the service when it plays this playlist, otherwise they just move the local selection and
    * redraw the list.
    */
   @Override
   public void onClick(View view) {
      if (view == null)
         return;
      
      int id = view.getId();
      if (id == R.id.play) {
         if (audioService != null) {
        	audioService.setPlaylist(playlist);
            audioService.commitPlaylist();
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio86237.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
  		    intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
            startService(intent);
         }
      } else if (id == R.id.pause) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getPauseAction(), null, Radio86237.this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.stop) {
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, Radio86237.this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.prev) {
         if (isServicePlayingThis()) {
            Intent intent = new Intent(audioService.getPrevAction(), null, Radio86237.this, audioService.getClass());
            startService(intent);
         } else if (playlist != null) {
        	playlist.previous();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         } else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      } else if (id == R.id.next) {
         if (isServicePlayingThis()) {
            Intent intent = new Intent(audioService.getNextAction(), null, Radio86237.this, audioService.getClass());
            startService(intent);
         } else if (playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         } else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      } else if (id == R.id.indicator_shuffle_box) {
         // The toggle is based on getPlaylistMode, so a saved preference decides the current mode
         // before the playlist's own.
         if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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

   /**
    * Item ids are row positions from onCreateContextMenu, so listOffset turns them into playlist
    * indexes, and the group picks the action. An id of -1 or an unknown group goes to the
    * superclass; each handled group reports true, even when its guard let nothing happen.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean processed;
      if (itemId != -1) {
         int position = listOffset + itemId;
         switch (item.getGroupId()) {
         case CONTEXT_MENU_GROUP_RINGTONE:
            if (ringtoneEnabled)
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            break;
         case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
            if (notificationSoundEnabled)
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            break;
         case CONTEXT_MENU_GROUP_ALARM_SOUND:
            if (alarmSoundEnabled)
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            break;
         case CONTEXT_MENU_GROUP_SHARING:
            // Shares the selected item's listening-to text, falling back to the action bar title
            // when that text is empty; a missing playlist or item only shows a toast.
            if (shareEnabled) {
               Intent shareIntent;
               if (playlist != null) {
                  AudioItem selected = playlist.getItem(position);
                  if (selected != null) {
                     String text = buildNowPlayingText(selected);
                     if (text.length() == 0)
                        text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playingTrackIndex));
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     shareIntent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  shareIntent = null;
               }
               if (shareIntent != null)
                  startActivity(shareIntent);
            }
            break;
         case CONTEXT_MENU_GROUP_TRACK_INFO:
            // Only the item is remembered here; onPrepareDialog for the waiting dialog starts the
            // actual fetch.
            if (playlist != null) {
               AudioItem selected = playlist.getItem(position);
               if (selected != null) {
                  selected.getTrackType().isLiveStream();
                  pendingInfoItem = selected;
                  showDialog(DIALOG_GETTING_TRACK_INFO);
               }
            }
            break;
         // Groups 11 and 12 download a cacheable item that is not a live stream, on the bound
         // cache service or, without one, through a DOWNLOAD intent; they differ only in the flag
         // passed last to requestDownload and as the AUTOPLAY extra.
         case 11:
            if (playlist != null) {
               AudioItem selected = playlist.getItem(position);
               if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.requestDownload(selected.getUri(), false, true);
                     // Leaving the switch here means the intent below is sent only when no cache
                     // service is bound.
                     break;
                  }
                  Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                  startService(intent);
               }
            }
            break;
         case 12:
            if (playlist != null) {
               AudioItem selected = playlist.getItem(position);
               if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.requestDownload(selected.getUri(), false, false);
                     break;
                  }
                  Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                  startService(intent);
               }
            }
            break;
         case 13:
            // Cancelling needs a bound cache service; without one the group does nothing.
            if (playlist != null && audioCacheService != null) {
               AudioItem selected = playlist.getItem(position);
               if (selected != null)
                  audioCacheService.cancelDownload(selected.getUri());
            }
            break;
         // Groups 14 and 15 both play the row.
         case 14:
            playTrack(position);
            break;
         case 15:
            playTrack(position);
            break;
         case 16:
            // Groups 16 and 17 pause or stop only when the row is the current track of this
            // playlist in the service, after committing the playlist and turning autoplay off.
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.commitPlaylist();
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;
         case 17:
            if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
               audioService.commitPlaylist();
               audioService.setAutoPlay(false);
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
         case 18:
            // Group 18 resets the row's saved progress to 0; when the row is playing in the
            // service, the player is released first. Without a cache service only the playing case
            // counts as a change, and the list redraws only after a change.
            if (audioService != null && playlist != null) {
               boolean changed;
               if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.commitPlaylist();
                  audioService.setAutoPlay(false);
                  audioService.release();
                  if (audioCacheService != null)
                     audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  changed = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  changed = true;
               } else
                  changed = false;
               if (changed) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
            }
            break;
         case 19:
            // Group 19 deletes the row's cached file, directly or through a DELETE intent when the
            // cache service is not bound.
            if (playlist != null) {
               AudioItem selected = playlist.getItem(position);
               if (selected != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteCache(selected.getUri());
                     break;
                  }
                  Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selected.getUri());
                  startService(intent);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }
         processed = true;
      } else
         processed = super.onContextItemSelected(item);
      return processed;
   }

   /**
    * A missing telephony manager counts as phone-capable; otherwise any phone type except NONE
    * does.
    */
   private boolean isPhoneCapable() {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      if (telephonyManager != null)
         return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      return true;
   }

   /**
    * maxAgeMillis goes along as the MAX_AGE_MILLISECS extra, 0 from onCreate when a dialog was
    * open; the playlist receiver listens for the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
    * broadcasts.
    */
   private void loadPlaylist(long maxAgeMillis) { 
      Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.action.LOAD", null, this, Radio86237_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86237_playlist.json");
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
	  startService(intent);
      }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // The control bar is inflated from a stub; if inflation gives no view the stub is hidden.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(-1);
         View inflated = stub.inflate();
         if (inflated == null)
            stub.setVisibility(View.GONE);
         else {
            TextView trackTitleText = (TextView) inflated.findViewById(R.id.track_title);
            if (trackTitleText != null)
               try
               {
                  // A color that fails to parse leaves the title's default color.
                  trackTitleText.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e1) {
               }
         }
      }
      if (playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null)
         playButton.setOnClickListener(this);
      if (pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null)
         pauseButton.setOnClickListener(this);
      if (stopButton == null)
        stopButton = (ImageButton) findViewById(R.id.stop);
      if (stopButton != null)
         stopButton.setOnClickListener(this);
      if (playingTrackIndex == -1)
    	 playingTrackIndex = ActionBarHelper.resolveTheme(this);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setDisplayOptions(actionBar, false, preferenceHelper.getOption(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, playingTrackIndex);
      }
      ListView view = getListView();
      // Long presses on rows open the menu built by onCreateContextMenu.
      registerForContextMenu(view);
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null)
         BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), R.drawable.radio86237_background_image);
      View backgroundFrosting = findViewById(R.id.background_frosting);
      if (backgroundFrosting != null)
         backgroundFrosting.setBackgroundColor(0x7f333333);
      // Restores the track-info dialog state and the flags written by onSaveInstanceState; a
      // restored status text is shown at once.
      boolean showingDialog = false;
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A pending fetch counts as an open dialog, so either case loads the playlist below with
         // a max age of 0.
         showingDialog = pendingInfoItem != null ? true : showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
            setTrackTitle(statusText);
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      needsListRefresh = false;
      // When the manager is not loading already, an expandable playlist is loaded with a max age
      // of 0 if a dialog was open, else 86400000 ms, which is one day; a fixed playlist is built
      // from the resource arrays and shown at once.
      if (!Radio86237_PlaylistManager.isLoading(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio86237_track_types, R.array.Radio86237_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist(showingTrackInfo || showingDialog ? 0 : 86400000L);
         } else {
            playlist = new PlaylistBuilder(this).setName(PLAYLIST_CACHE_FILENAME).setResources(this, R.array.Radio86237_track_files, R.array.Radio86237_track_titles, R.array.Radio86237_track_descriptions, R.array.Radio86237_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
            refreshList(view);
         }
      } else {
         // A load is already running: expandability is recomputed only on a fresh start, since
         // otherwise it came from the saved state, and progress is shown while the manager
         // expands.
         if (savedInstanceState == null)
            playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio86237_track_types, R.array.Radio86237_track_files);
         if (Radio86237_PlaylistManager.isExpanding(this)) {
            showProgressAction();
         }
      }
      // Volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      ServiceBinder.start(this);
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay(); 
      if (display != null)
         displayRotation = display.getRotation();
   }

   /**
    * Item ids are the row positions, not playlist indexes; onContextItemSelected adds listOffset
    * back. The menu gets entries only for a valid index, the info entry only for a non-null item,
    * and the ringtone entry also needs telephony.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // The cast holds because only the list view is registered for context menus, in onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int itemPosition = info.position + listOffset;
      if (playlist != null && playlist.isValidIndex(itemPosition)) {
         AudioItem item = playlist.getItem(itemPosition);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         } else
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         if (ringtoneEnabled && isPhoneCapable())
            menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         if (notificationSoundEnabled)
            menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
    
         if (alarmSoundEnabled)
            menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
         if (shareEnabled)
            menu.add(CONTEXT_MENU_GROUP_SHARING, info.position, 0, R.string.audio_context_menu_share);
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id)
      {
      case DIALOG_ABOUT:
         dialog = DialogFactory.create(this);
         break;
      case DIALOG_TRACK_INFO:
         // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its text
         // views and scroll view.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioDismissListener(this)).setOnCancelListener(new RadioCancelListener(this)).create();
         break;
      case DIALOG_GETTING_TRACK_INFO:
         ProgressDialog waitDialog = new ProgressDialog(Radio86237.this);
         dialog = waitDialog;
         waitDialog.setMessage(getString(R.string.getting_track_info));
         waitDialog.setIndeterminate(true);
         waitDialog.setOnCancelListener(new RadioTaskCancelListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
      }
      return dialog;
   }
      
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      
      // The share action appears only when showShareAction is set, and its intent is built once
      // here, at menu creation.
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            shareActionProvider.setShareIntent(createShareIntent());
         }
      } else
         menu.removeItem(R.id.share);
      
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only when needRefreshAction is set, and a progress request made
      // before the menu existed is applied now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress)
            showProgressAction();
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

      final AudioService finalService = audioService;

      // A running info task is cancelled with interruption and the pending item and service
      // reference dropped; the background image is cleared to let go of its drawables.
      if (infoLoadTask != null) {
         infoLoadTask.cancel(true);
         infoLoadTask = null;
      }
      pendingInfoItem = null;
      audioService = null;

      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
   
   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      // Negative indexes are ignored; any other row is played.
      int trackIndex = position + listOffset;
      if (trackIndex >= 0)
         playTrack(trackIndex);
      super.onListItemClick(list, view, position, id);
   }
   
   /**
    * Shuffle items apply their mode but leave processed false, and repeat items do the same when
    * there is no playlist, so those items still reach ActionBarHelper and then the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean processed = true;
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
         break;
      case R.id.refresh:
         // The scroll position is saved first so refreshList can restore it after the expansion.
         saveListPosition();
         expandPlaylist();
         break;
      case R.id.share:
         startActivity(createShareIntent());
         break;
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlaylistMode.SHUFFLE, null);
         processed = false;
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         processed = false;
         break;
      case R.id.repeat_mode_off:
         if (playlist != null)
            setRepeatMode(RepeatMode.OFF, null);
         else
            processed = false;
         break;
      case R.id.repeat_mode_single:
         if (playlist != null)
            setRepeatMode(RepeatMode.ONE_TRACK, null);
         else
            processed = false;
         break;
      case R.id.repeat_mode_all:
         if (playlist != null)
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
         else
            processed = false;
         break;
      case R.id.goto_current_track:
         if (playlist != null) {
            final AudioService finalService = audioService;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         break;
      default:
         processed = false;
      }
      if (!processed) {
         processed = ActionBarHelper.onOptionsItemSelected(this, item);
         if (!processed)
            processed = super.onOptionsItemSelected(item);
      }
      return processed;
   }

   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // Saves the scroll position and the playlist position for refreshList.
      saveListPosition();
      retainingConfig = false;
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO) {
         // Each optional field (artist, album, year, shoutcast, description) shows its heading,
         // line and text only when its value is non-empty, and a missing title shows a
         // placeholder. Running on each showing keeps the reused dialog in step with the latest
         // fields.
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  textView.setText(trackInfoTitle);
               else
                  textView.setText(getString(R.string.track_has_no_title));
            }
            View view = (View) trackInfoView.findViewById(R.id.artist_heading);
            View line = (View) trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (view != null)
                  view.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (view != null)
                  view.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (textView != null)
                  textView.setVisibility(View.GONE);
            }
            view = (View) trackInfoView.findViewById(R.id.album_heading);
            line = (View) trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (view != null)
                  view.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (view != null)
                  view.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (textView != null)
                  textView.setVisibility(View.GONE);
            }
            view = (View) trackInfoView.findViewById(R.id.year_heading);
            line = (View) trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (view != null)
                  view.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (view != null)
                  view.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (textView != null)
                  textView.setVisibility(View.GONE);
            }
            view = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
            line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (view != null)
                  view.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (view != null)
                  view.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (textView != null)
                  textView.setVisibility(View.GONE);
            }
            view = (View) trackInfoView.findViewById(R.id.description_heading);
            line = (View) trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (view != null)
                  view.setVisibility(View.VISIBLE);
               if (line != null)
                  line.setVisibility(View.VISIBLE);
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  // The runnable is posted to the scroll view so it runs after the current pass.
                  if (scrollView != null)
                     scrollView.post(new RadioScrollRunnable(this, scrollView));
               }
            } else {
               if (view != null)
                  view.setVisibility(View.GONE);
               if (line != null)
                  line.setVisibility(View.GONE);
               if (textView != null)
                  textView.setVisibility(View.GONE);
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         // The fetch task depends on the item: a live stream gets StreamInfoTask, an asset gets
         // AssetInfoTask on an opened file descriptor, anything else FileTrackInfoTask; each is
         // stored in infoLoadTask for cancelling.
         AudioItem finalPendingInfoItem = pendingInfoItem;
         // Without a pending item, an error runnable is posted instead of starting a task.
         if (finalPendingInfoItem != null) {
            if (finalPendingInfoItem.getTrackType().isLiveStream()) {
               pendingInfoItem = finalPendingInfoItem;
               MetadataCallbackAlt callback = new MetadataCallbackAlt(this, finalPendingInfoItem);
               StreamInfoTask streamTask = new StreamInfoTask(callback);
               infoLoadTask = streamTask;
               streamTask.execute(new String[] { finalPendingInfoItem.getUri() });
            } else {
               pendingInfoItem = finalPendingInfoItem;
               RadioTrackInfoListener listener = new RadioTrackInfoListener(this, finalPendingInfoItem);
               if (finalPendingInfoItem.isAsset()) {
                  AssetInfoTask assetTask = new AssetInfoTask(listener);
                  infoLoadTask = assetTask;
                  try {
                     String uri = finalPendingInfoItem.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     // Assets sit under the playlist folder when one is set: folder "radio" and
                     // uri "a.mp3" open "radio/a.mp3".
                     if (folder != null && !"".equals(folder)) {
                        uri = folder + "/" + uri;
                     }
                     AssetFileDescriptor fd = getAssets().openFd(uri);
                     assetTask.execute(new AssetFileDescriptor[] { fd });
                  } catch (IOException e1) {
                     // If the asset cannot be opened, the task and pending item are cleared and a
                     // RadioTrackInfoTask is posted for that item.
                     e1.printStackTrace();
                     infoLoadTask = null;
                     pendingInfoItem = null;
                     if (uiHandler != null)
                        uiHandler.post(new RadioTrackInfoTask(this, finalPendingInfoItem));
                  }
               } else {
                  FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
                  infoLoadTask = fileTask;
                  fileTask.execute(new String[] { finalPendingInfoItem.getUri() });
               }
            }
         } else if (uiHandler != null)
            uiHandler.post(new RadioTrackInfoErrorTask(this));
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      boolean processed = super.onPrepareOptionsMenu(menu);
      return processed;
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only an expandable playlist is refreshed on return: an EXPANDED status expands again, a
      // SAVED one reloads with a one-day max age, and other statuses do nothing.
      if (playlistExpandable) {
    	ActivityTracker.onRestart();   
         PlaylistStatus status = Radio86237_PlaylistManager.getStatus(this);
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
      // Kept until onResume applies it to the list view.
      savedListState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (savedListState != null) {
         getListView().onRestoreInstanceState(savedListState);
         savedListState = null;
      }
      ActivityTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that a configuration change is retaining state; onPause clears it.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      savedListState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", savedListState);
      // The keys written here are read back in onCreate; the dialog's scroll offset is refreshed
      // only while it is showing, otherwise the last stored value is written.
      if (pendingInfoItem != null)
         outState.putParcelable("GettingTrackInfo", pendingInfoItem);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      
      ActionBarHelper.refresh(this.getSupportActionBar(), playingTrackIndex);
      sourceType = PodcastPreferences.getDefaultPlayMode(this);
      // serviceBinding blocks a second bind while the first is still pending.
      if (!serviceBound && !serviceBinding) {
         serviceBinding = true;
         // The START intent with player type 3 is used to bind; BIND_AUTO_CREATE creates the
         // service if needed.
         Intent intent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
		 intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
         bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
      // Each receiver is registered only while its field is null, and onStop unregisters it and
      // clears the field, so registrations stay paired.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio86237$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, filter);
      }
    
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio86237$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, filter);
      }
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio86237$PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, filter);
      }
      // Brings the controls in line with the service if it is already bound.
      refreshPlaybackUi();
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved on stop unless the manager is already saving.
      if (playlistExpandable && !Radio86237_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }
      if (infoDialogTask != null) {
         infoDialogTask.cancel(true);
         infoDialogTask = null;
      }
      if (serviceBound) {
         unbindService(audioConnection);
         serviceBound = false;
         serviceBinding = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cached views are dropped so the next lookups use findViewById again.
      trackTitleView = null;
      seekBar = null;

      // The progress action is hidden and any pending progress request discarded.
      hideProgressAction();
      ActivityTracker.onStop(this);
   }
   
   @Override
   protected void onUserLeaveHint() {
      final AudioService finalService = audioService;
   }

   /**
    * Creates the adapter the first time, otherwise points it at the current playlist, then
    * restores the position saved by saveListPosition, defaulting to row 0 at offset 0.
    */
   void refreshList(ListView listview) {
      if (listview != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86237));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // Restore previous list position
            int position = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(position, top);
         }
         if (needsListRefresh && playlist != null && audioService != null) {
            boolean servicePlaylistMatches = playlist.isSameAs(audioService.getPlaylist());
            // By precedence this means idle, or stopped while the service holds another playlist;
            // either case starts track 0 once.
            if (audioService.isIdle() || audioService.isStopped() && !servicePlaylistMatches) {
               playTrack(0);
            }
            needsListRefresh = false;
         }
      }
   }

   /**
    * Set the playlist mode on the playlists and store it in the preferences.
    * 
    * @param mode
    *           the playlist ordering mode
    * @param text
    *           optional message to output as toast if not null or empty.
    */
   private void setPlaylistMode(PlaylistMode mode, String text) {
      if (playlist != null)
         playlist.setPlaylistMode(mode);
      // The service's playlist may be a separate object, so both get the mode.
      Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (servicePlaylist != null)
         servicePlaylist.setPlaylistMode(mode);
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            // getPlaylistMode reads this key before any playlist's mode.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (text != null && text.length() > 0) {
         showToast(text);
      }
   }

   /**
    * Set repeat mode on the service and playlist and store it in the preferences.
    * 
    * @param newMode
    *           specifies the repeat mode
    * @param text
    *           optional message to output as toast if not null or empty.
    */
   private void setRepeatMode(RepeatMode newMode, String text) {
      if (audioService != null) {
    	 // The service gets the mode through its own setter rather than through its playlist.
    	 audioService.setRepeatMode(newMode);
      }
      if (playlist != null) {
    	 playlist.setRepeatMode(newMode);
      }
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", Context.MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            // Read back by the repeat box handler in onClick.
            editor.putString("REPEAT_MODE", newMode.name());
            editor.commit();
         }
      }
      if (text != null && text.length() > 0)
         showToast(text);
   }

   private void showToast(String text) {
      if (text != null && text.length() > 0) {
         // One toast is reused, so a later call replaces its text instead of stacking new toasts.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(text);
            toast.show();
         }
      }
   }

   void updatePlayButtons(boolean playing) {
      // Counts as playing only when the service plays this playlist; Play and Pause then swap
      // visibility, with Play shown when not playing.
      playing = playing && isServicePlayingThis();
      if (playButton == null)
         playButton = (ImageButton) findViewById(R.id.play);
      if (playButton != null) {
         if (playing)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      }
      if (pauseButton == null)
         pauseButton = (ImageButton) findViewById(R.id.pause);
      if (pauseButton != null) {
         if (playing)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
      }
   }

   /**
    * Requires a list adapter, since the item is read from it at trackIndex. With a bound service
    * the playlist is installed, autoplay turned off and the play action sent for that index; the
    * same intent then binds if not bound, otherwise the controls refresh.
    */
   private void playTrack(int trackIndex) {
      if (playlist != null) {
         playlist.setCurrentIndex(trackIndex);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.commitPlaylist();
            
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, Radio86237.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the title view makes refreshPlaybackUi reread the title from the service.
            trackTitleView = null;
            if (!serviceBound) {
               serviceBinding = true;
               bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else
               refreshPlaybackUi();
         }
      }
   }

   /**
    * A playlist built without track resources is handed to the manager through its static current
    * playlist, then EXPAND carries the resource array ids and asks for a save afterwards. Progress
    * shows until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status; a failed build
    * only shows a toast and redraws the list with the old playlist.
    */
   final void expandPlaylist() {
	  Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86237_PlaylistManager.class);
      Playlist playlist = new PlaylistBuilder(this).setName(PLAYLIST_CACHE_FILENAME).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      if (playlist != null) {
         Radio86237_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86237_track_files);
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86237_track_titles);
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86237_track_descriptions);
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86237_track_types);
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86237_playlist.json");
         intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgressAction();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Returns the ordering mode used for the playlist.
    */
   final PlaylistMode getPlaylistMode() {
	  // The saved mode comes first; without one, the playlist's, then the service's.
      String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
              .getString("PLAYLIST_MODE", null);
      PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
      // With nothing saved, no playlist and no service, the result is SEQUENTIAL.
      if (mode == null) {
         if (playlist != null)
            mode = playlist.getPlaylistMode();
         else if (audioService != null)
            mode =  audioService.getPlaylistMode();
         else
            mode = PlaylistMode.SEQUENTIAL;
      }
      return mode;
   }

   /**
    * Stores the first visible row and its top offset, 0 when no row is laid out, for refreshList;
    * row 7 scrolled up by 40 px is saved as 7 and -40. The playlist's player state and current
    * index are stored under their own keys.
    */
   private void saveListPosition() {
      int position = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      int top = view == null ? 0 : view.getTop();
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", position);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   final boolean isServicePlayingThis() {
      // False whenever the service or the playlist is missing.
      return audioService == null || playlist == null ? false : playlist.isSameAs(audioService.getPlaylist());
   }

   void setElapsedTime(String elapsedTime) {
      // Looked up on first use and then kept.
      if (timeCurrentView == null)
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      if (timeCurrentView != null)
         timeCurrentView.setText(elapsedTime);
   }

   /**
    * Only the three RingtoneManager types named here are accepted; any other throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
      String name = "";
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

   void setTrackTitle(String title){
      // statusText is kept even without a view, so it survives state saving and the receivers can
      // compare it with the no-track text.
      statusText = title;
      if (trackTitleView == null)
         trackTitleView = (TextView) findViewById(R.id.track_title);
      if (trackTitleView != null)
         trackTitleView.setText(title);
   }

   /**
    * Checks run in order: mounted external storage, a playlist, a valid item, not a live stream,
    * and telephony when setting a ringtone; each failure shows its own toast. A passing item is
    * sent to SetRingtoneService with the playlist folder and type.
    */
   private void setAsRingtone(int position, int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem item = playlist.isValidIndex(position) ? 
               playlist.getItem(position) : null;
            if (item != null) {
               if (item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               } else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(intent);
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
    * The service's now-playing text is used when it has a track and the text is not the no-track
    * string, plus the uri for video; otherwise the playlist's current item is described. Empty
    * text falls back to the action bar title.
    */
   private Intent createShareIntent() {
      String text = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
    	  String audioServiceTitle = audioService.getNowPlayingText();
         if (audioServiceTitle != null && audioServiceTitle.length() > 0 && !audioServiceTitle.equals(getString(R.string.no_track)))
            text = getString(R.string.listening_to, audioServiceTitle);
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.isVideo()) {
            if (text.length() > 0) {
               text += " ";
            }
            text += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      	text = buildNowPlayingText(playlist.getCurrentItem());
      }
      if (text.length() == 0) {
    	 text =  getString(R.string.listening_to, ActionBarHelper.getTitle(this, playingTrackIndex));
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
      return shareIntent;
   }

   private void showProgressAction() {
      // Without the menu item, the request is kept in refreshInProgress until onCreateOptionsMenu
      // applies it.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else
         refreshInProgress = true;
   }

   final void hideProgressAction() {
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);
      refreshInProgress = false;
   }

   final void refreshPlaybackUi() {
      // Only acts when the service plays this playlist. A position of -1 shows "0:00", and while
      // playing elapsedTimeUpdater is posted to run in one second.
      if (audioService != null && isServicePlayingThis()) {
         if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null)
            	setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getPosition();
            if (position != -1)
               setElapsedTime(TimeFormatter.format(position));
            else
               setElapsedTime("0:00");
            if (audioService.isPlaying() && timeCurrentView != null)
               timeCurrentView.postDelayed(elapsedTimeUpdater, 1000);
         } else
            setElapsedTime("0:00");
         updatePlayButtons(audioService.isPlaying());
      }
   }

   final void savePlaylist() {
      // The intent carries only the file name; the playlist itself reaches the manager through its
      // static current playlist, set before the service starts.
      Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.action.SAVE", null, this, Radio86237_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86237_playlist.json");
      Radio86237_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

}
