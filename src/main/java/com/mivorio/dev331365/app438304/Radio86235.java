/*
 * Shows a radio playlist in a list screen and drives the bound AudioService that plays it. The
 * playlist is either built straight from string-array resources or, when expandable, obtained
 * through Radio86235_PlaylistManager. The manager's load, expand and save results arrive by
 * broadcast at the nested receivers, which write back into this activity's package-visible fields.
 * Buttons, list clicks and the context and options menus lead into playTrack, transferPlaylist and
 * service intents, while service broadcasts update the buttons, seek bar, time and title.
 * Receivers and the service binding live between onStart and onStop, and list position and mode
 * choices persist in SharedPreferences.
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

public class Radio86235 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Dialog ids handled by onCreateDialog and onPrepareDialog; the context menu's track info
    * opens the progress dialog that starts the info lookup.
    */
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;
   
   private static boolean verbose = true;
   /**
    * Stays -1 until onCreate resolves a theme through ActionBarHelper.resolveTheme. The resolved
    * value styles the action bar in onCreate and onStart and picks the title used in share text.
    */
   int themeStyle = -1; 
   
   private static ThemeHelper styleProvider = new ThemeHelper();

   /**
    * Inflated only when the track info dialog is created. onPrepareDialog fills its rows and
    * onSaveInstanceState reads its scroll view, and both check it for null because the dialog may
    * never have been created.
    */
   private View trackInfoView;
   /**
    * Vertical scroll of the track info text. It is captured in onSaveInstanceState under
    * TrackInfoScrollY and read back in onCreate with a default of 0.
    */
   int trackInfoScrollY;
   /**
    * These six strings carry the metadata shown by the track info dialog and round-trip through
    * the saved-instance bundle. In onPrepareDialog a null or empty value hides its heading, line
    * and text, except the title, which falls back to the no-title string.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   
   /**
    * True when the track resources must be expanded by the playlist manager instead of built
    * directly. It decides the path in onCreate, whether onStop saves the playlist, and whether
    * onRestart reloads or re-expands it.
    */
   private boolean playlistExpandable;
   /**
    * Cleared in onCreate and read by refreshListAdapter. When set, that method auto-plays track 0
    * if the service is idle or stopped on another playlist, then clears the flag.
    */
   boolean needsListRefresh;
   private boolean configRetained;
   /**
    * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
    * replays it, and it is saved in the bundle so a pending spinner survives recreation.
    */
   private boolean startProgressWhenReady;
   
   /**
    * Null whenever the options menu is not built or has no refresh item; the show and hide methods
    * test it before touching the action view.
    */
   private MenuItem refreshMenuItem;
   /**
    * Set in onCreate when the playlist is expandable; onCreateOptionsMenu keeps the refresh item
    * only while it is true.
    */
   private boolean needRefreshAction;
   
   /**
    * showingTrackInfo and pendingTrackInfoItem are both saved in the bundle. A non-null pending
    * item at onCreate counts as showing track info, which makes onCreate load with a maximum age
    * of 0 instead of a day. trackInfoLoader is the running lookup, and onDestroy cancels it.
    */
   boolean showingTrackInfo;
   AudioItem pendingTrackInfoItem;
   TrackInfoTask trackInfoLoader;
   
   /**
    * Added to list positions to get playlist indices, both in onListItemClick and for context menu
    * item ids, which carry the raw list position. At its starting value of 0, rows and indices
    * coincide.
    */
   private int listOffset;
   /**
    * The playlist this screen shows. The playlist manager receiver replaces it with the loaded or
    * expanded list. Comparing it with the service's playlist through isSameAs decides whether
    * broadcasts and controls apply to this screen.
    */
   Playlist playlist;
   AudioCacheStore audioCacheStore;
   
   /**
    * These views are looked up lazily by the methods that use them. onStop nulls seekBar and
    * trackTitleView so they are fetched afresh, and a null trackTitleView also tells
    * updateNowPlaying to set the title again.
    */
   SeekBar seekBar;
   TextView timeCurrentView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private Radio86235$AudioServiceReceiver audioServiceReceiver;
   private CacheSyncTask2 loadTask;
   private Radio86235$PlaylistManagerReceiver playlistManagerReceiver;

   private PlayMode playerType = PlayMode.STREAM; 

   /**
    * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved as
    * StatusText, and the audio receiver compares it with the no_track string before blanking the
    * title.
    */
   String statusText;
   
   /**
    * Created on first use and then reused, so each new message replaces the text of the same toast
    * instead of queueing another one.
    */
   private Toast toast = null;

   /**
    * serviceBound is read here and cleared in onStop. bindRequested stops onStart and playTrack
    * from issuing a second bindService while one is pending, and is cleared together with
    * serviceBound after unbinding.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   /**
    * The three sound flags start false and gate both the context menu entries and their handlers.
    * canShare starts true, and showShareAction decides whether the share action provider stays in
    * the options menu.
    */
   private boolean canSetRingtone = false;
   private boolean canSetNotificationSound = false;
   private boolean canSetAlarmSound = false;
   private boolean canShare = true;
   private boolean showShareAction = false;
   
   boolean showTimeOnNextBlink = false;
   private Radio86235$SetRingtoneReceiver setRingtoneReceiver;
   
   /**
    * Created with the activity on the main thread, so the track info runnables posted to it run on
    * the UI thread.
    */
   private final Handler handler = new Handler();
   private int screenRotation = -1;
   private ServiceConnection audioServiceConnection = new RadioServiceConnection(this);
   private ServiceConnection playlistServiceConnection = new CacheServiceConnection3(this);
   /**
    * The ticker drives BlinkRunnable3 while playback is paused, and the play, prepare and stop
    * states stop it again. updateNowPlaying posts positionRunnable one second ahead while the
    * service is playing.
    */
   ProgressTicker positionUpdater = new ProgressTicker(new BlinkRunnable3(this));
   Runnable positionRunnable = new ProgressUpdateRunnable(this);
   
   AudioService audioService;
   AudioCacheService audioCacheService;
   boolean cacheServiceBound;
  
   private Parcelable listState;
   
   /**
    * Builds the listening-to text for an item: the title, then a parenthesis with genre, artist
    * and album joined by commas, skipping empty ones, then the uri for video. For title Song,
    * empty genre, artist A and album B the label is Song (A, B). Without a title the uri alone is
    * used. A null item still yields the listening_to string with an empty label.
    */
   private String formatTrackLabel(AudioItem item) {
      String label = "";

      if (item != null) {
         String itemLabel = item.getTitle();
         if (itemLabel != null && itemLabel.length() > 0) {
            label = itemLabel;
         
            String itemYear = item.getGenre();
            String itemArtist = item.getArtist();
            String itemAlbum = item.getAlbum();
            
            boolean needYear = itemYear != null && itemYear.length() > 0;
            boolean needArtist = itemArtist != null && itemArtist.length() > 0;
            boolean needAlbum = itemAlbum != null && itemAlbum.length() > 0;
         
            if (needYear || needArtist || needAlbum) {
               label += " (";
            
               if (needYear) {
                  label += itemYear;
               
                  if (needArtist) {
                     label += ", " + itemArtist;
                  }
               
                  if (needAlbum) {
                     label += ", " + itemAlbum;
                  }
               } else if (needArtist) {
                  label += itemArtist;
                  
                  if (needAlbum) {
                     label += ", " + itemAlbum;
                  }
               } else if (needAlbum) {
                  label += itemAlbum;
               }
            
               label += ")";
            }

            if (item.isVideo()) {
               if (label.length() > 0) {
                  label += " ";
               }

               label += item.getUri();
            }
         } else {
            String itemTitle = item.getUri();
            if (itemTitle != null && itemTitle.length() > 0) {
               label = item.getUri();
            }
         }
      }

      return getString(R.string.listening_to, label);
   }

   /**
    * Checks run in order, and each failure ends with a long toast: external storage must be
    * mounted, a playlist must exist, the index must be valid, and the item must not be a live
    * stream. Only then is SetRingtoneService started with the item, the playlist folder and the
    * type, and its outcome arrives as a broadcast. The type must be one of the three
    * RingtoneManager types, because the toasts name it through getRingtoneTypeName.
    */
   private void setAsRingtone(int index, int type) {
      String state = Environment.getExternalStorageState();

      if (!Environment.MEDIA_MOUNTED.equals(state)) {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
      } else {
         if (this.playlist != null) {
            AudioItem itemToSet = null;
            
            if (this.playlist.isValidIndex(index)) {
               itemToSet = this.playlist.getItem(index);
            }
            
            if (itemToSet != null) {
               if (itemToSet.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
               } else {
                  // Without phone service only the ringtone type is refused; notification and
                  // alarm sounds still go ahead.
                  if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  } else {
                     Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                     serviceIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", itemToSet);
                     serviceIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                     serviceIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", type);
                     this.startService(serviceIntent);
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
   }
   
   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing the caller's
    * maximum age in milliseconds. onCreate and onRestart pass 86400000, which is 24 hours, and
    * onCreate passes 0 when track info was showing. The answer comes back as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAgeInMillis) {
      Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.action.LOAD", null, this, Radio86235_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86235_playlist.json");
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
      this.startService(intent);
   }
   
   /**
    * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It then
    * restores the scroll position that saveListPosition stored in the activity's private
    * preferences. A null list view makes the whole call a no-op.
    */
   void refreshListAdapter(ListView listView) {
      if (listView != null) {
         if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio86235));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(this.playlist);
            } 
         }
      
         SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            // listTop is the pixel offset of the first visible row, so the list returns to the
            // exact scroll position and not just the row index.
            this.getListView().setSelectionFromTop(listIndex, listTop);
         }
         
         // Auto-play runs at most once per needsListRefresh. The service must be idle, or stopped
         // while holding a different playlist, so playback of this list that is already under way
         // is not restarted. Example: the service is stopped on another list and this list has
         // just loaded, so track 0 plays.
         if (this.needsListRefresh && this.playlist != null && this.audioService != null) {

            boolean playingThisPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            if (this.audioService.isIdle() || (this.audioService.isStopped() && !playingThisPlaylist)) {
               this.playTrack(0);
            }

            this.needsListRefresh = false;
         }      
      }
   }
   
   /**
    * Applies the mode to this screen's playlist and to whatever playlist the service holds. It
    * then stores the mode's name under PLAYLIST_MODE in the shared AudioActivity preferences,
    * which getPlaylistMode reads before any playlist. commit writes synchronously, and a null or
    * empty message shows no toast.
    */
   private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
      if (this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
      }
      
      Playlist serviceList;
      
      if (this.audioService != null) {
         serviceList = this.audioService.getPlaylist();
      } else {
         serviceList = null;
      }
      
      if (serviceList != null) {
         serviceList.setPlaylistMode(mode);
      }
      
      SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      
      if (toastMsg != null && toastMsg.length() > 0) {
         this.showToast(toastMsg);
      }
   }
   
   /**
    * Same order as setPlaylistMode: the service, this playlist, then REPEAT_MODE in the shared
    * preferences. The repeat indicator reads that value to pick the following mode.
    */
   private void setRepeatMode(RepeatMode mode, String toastMsg) {
      
      if (this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }
      
      if (this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }
      
      SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      
      if (toastMsg != null && toastMsg.length() > 0) {
         this.showToast(toastMsg);
      }
   }
   
   private void showToast(String msg) {
      if (msg != null && msg.length() > 0) {
         if (this.toast == null) {
            // The toast is made once with empty text and a short duration; setText then changes it
            // for each message.
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (this.toast != null) {
            this.toast.setText(msg);
            this.toast.show();
         }
      }
   }
   
   /**
    * Pause is shown only while the service is playing this playlist; otherwise play is shown.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && this.isPlayingThisPlaylist();
      

      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      
      // A button missing from the layout is skipped. When both buttons exist, exactly one of them
      // is visible.
      if (this.playButton != null) {
         if (showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      
      if (this.pauseButton != null) {
         if (showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /** Whether a cached file exists for the given track uri. */
   boolean isCached(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0
         && new File(this.audioCacheService.getFilePath(uri)).exists();
   }
   
   /**
    * Sets the playlist's current index before handing it to the service, so the committed playlist
    * already points at the chosen track. The item is read through the list adapter, which must
    * exist by then. Auto-play is switched off and the play action is sent with TRACK_INDEX.
    * Nulling trackTitleView makes the next updateNowPlaying set the title again.
    */
   private void playTrack(int position) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }
      
      AudioItem item = (AudioItem)this.getListAdapter().getItem(position);

      if (item != null) {
         if (this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.commitPlaylist();
            this.audioService.setAutoPlay(false);
            Intent playerIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playerIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", position);
            this.startService(playerIntent);
            this.trackTitleView = null;
            
            // Without a binding the activity binds now with flag 1, Context.BIND_AUTO_CREATE; with
            // one, the display is refreshed at once.
            if (!this.serviceBound) {
               this.bindRequested = true;
               this.bindService(playerIntent, this.audioServiceConnection, 1);
            } else {
               this.updateNowPlaying();
            }
         }
      }
   }

   /** Hands the new playlist to the service, keeping the service's current track where possible. */
   void transferPlaylist(Playlist newPlaylist) {
      // When the service holds this screen's exact playlist object, nothing is re-indexed. When it
      // holds an unrelated playlist, the method returns without touching the service. Otherwise
      // the service's index is kept if it still points at the current item; if not, the current
      // item is searched for in the new list, first by item and then by uri. Example: the service
      // is at index 3 playing X and the new list has X at 5, so the new list's index becomes 5.
      if (this.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if (servicePlaylist != null) {
            Playlist.isShared();
            if (!servicePlaylist.isIdenticalTo(this.playlist)) {
               if (!servicePlaylist.isSameAs(newPlaylist)) {
                  return;
               }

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

               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // Copies the service's player state so the new list reports the same playing or paused
            // state.
            newPlaylist.setPlayerState(this.audioService.getState());
         }

         this.audioService.setPlaylist(newPlaylist);
         this.audioService.commitPlaylist();
      }
   }
   
   void setTimeText(String text) {
      if (this.timeCurrentView == null) {
         this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }
      
      if (this.timeCurrentView != null) {
         this.timeCurrentView.setText(text);
      }
      
   }

   /**
    * Maps a RingtoneManager type to its display name; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int type) {
      String name;
      
      switch(type) {
         case RingtoneManager.TYPE_ALARM:
            name = this.getString(R.string.alarm_sound);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            name = this.getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_RINGTONE:
            name = this.getString(R.string.ringtone);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
      }
      
      return name;
   }
   
   void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }
      
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }
   
   /**
    * Builds an empty named playlist with AUTOMATIC load mode and the current playlist mode, and
    * makes it the manager's current playlist. It then asks the manager to expand it from the four
    * resource arrays and save the result. The PLAYLIST_EXPANDED or ERROR broadcast later hides the
    * spinner shown here. If the builder returns null, a toast is shown and the list is rebound to
    * the existing playlist.
    */
   final void expandPlaylist() {
      Intent expanderIntent = new Intent("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio86235_PlaylistManager.class);
      Playlist curPlaylist = new PlaylistBuilder(this).setName("Radio86235/radio_playlist_438304_331365_86235").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

      if (curPlaylist != null) {
         Radio86235_PlaylistManager.setCurrentPlaylist(curPlaylist);
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86235_track_files);
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86235_track_titles);
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86235_track_descriptions);
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86235_track_types);
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86235_playlist.json");
         expanderIntent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(expanderIntent);

         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.refreshListAdapter(this.getListView());
      }

   }
   
   /**
    * The saved mode comes first; without one, the playlist's, then the service's, else SEQUENTIAL.
    */
   final PlaylistMode getPlaylistMode() {
      String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
              .getString("PLAYLIST_MODE", null);
      // PlaylistMode.valueOf throws for a stored name that is not a constant.
      PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
      
      if (playlistMode == null) {
         if (this.playlist != null) {
            playlistMode = this.playlist.getPlaylistMode();
         } else {
            if (this.audioService != null) {
               playlistMode = this.audioService.getPlaylistMode();
            } else {
               playlistMode = PlaylistMode.SEQUENTIAL;
            }
         }
      }
      
      return playlistMode;
   }
   
   /**
    * Stores the first visible row and its top pixel offset for refreshListAdapter to restore, plus
    * the playlist's player state and current index. With no child rows the offset is 0.
    */
   private void saveListPosition() {
      int listIndex = this.getListView().getFirstVisiblePosition();
      View topItem = this.getListView().getChildAt(0);
      int listTop = topItem == null ? 0 : topItem.getTop();
      
      SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            
            if (this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            
            editor.commit();
         }
      }
   }

   /**
    * Uses isSameAs rather than identity, so a reloaded copy of the same playlist still counts. It
    * returns false when the service or the playlist is missing.
    */
   final boolean isPlayingThisPlaylist() {
      boolean isThisPlaylist = false;
      
      if (this.audioService != null && this.playlist != null) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         if (this.playlist.isSameAs(servicePlaylist)) {
            isThisPlaylist = true;
         }
      }
      
      return isThisPlaylist;
   }
   
   private boolean hasPhoneService() {
      // A missing telephony manager counts as having phone service.
      TelephonyManager phoneMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      return phoneMgr == null || phoneMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   /**
    * Prefers the service's now-playing text when the service has a track and that text is not the
    * no_track string, appending the uri for video. Next it tries the playlist's current item
    * through formatTrackLabel, and last the listening_to string with the action bar title.
    * Example: with nothing playing and current index 2, the text is the label of item 2.
    */
   private Intent createShareIntent() {
      String shareLabel = "";
      
      if (this.audioService != null && this.audioService.hasCurrentTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            shareLabel = this.getString(R.string.listening_to, nowPlaying);
         }
         
         AudioItem item = this.audioService.getCurrentItem();
         if (item != null && item.isVideo()) {
            if (shareLabel.length() > 0) {
               shareLabel += " ";
            }
            
            shareLabel += item.getUri();
         }
      } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         shareLabel = this.formatTrackLabel(this.playlist.getCurrentItem());
      }

      if (shareLabel.length() == 0) {
         shareLabel = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeStyle));
      }

      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareLabel);
      return shareIntent;
   }
   
   /**
    * When the menu item is not built yet, the request is deferred through startProgressWhenReady
    * and replayed by onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.startProgressWhenReady = false;
      } else {
         this.startProgressWhenReady = true;
      }
   }
   
   /**
    * Clears the deferred flag too, so a spinner requested before the menu existed is not shown
    * after the work has finished.
    */
   final void hideRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }
      
      this.startProgressWhenReady = false;
   }
   
   /**
    * Runs only while the service plays this playlist. The title is set only when trackTitleView is
    * null, which playTrack and onStop arrange, and a position of -1 shows 0:00. While the service
    * is playing, positionRunnable is posted one second later through the time view, and the
    * buttons follow isPlaying.
    */
   final void updateNowPlaying() {
      if (this.audioService != null && this.isPlayingThisPlaylist()) {
         if (this.audioService.hasCurrentTrack()) {
            if (this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }
         
            int position = this.audioService.getPosition();
            if (position != -1) {
               this.setTimeText(TimeFormatter.format(position));
            } else {
               this.setTimeText("0:00");
            }
         
            if (this.audioService.isPlaying() && this.timeCurrentView != null) {
               this.timeCurrentView.postDelayed(this.positionRunnable, 1000L);
            }
         } else {
            this.setTimeText("0:00");
         }
      
         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }
   }
   
   /**
    * The save intent carries only the filename, so the playlist reaches the manager through its
    * static current playlist, which is set before the service is started.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.action.SAVE", null, this, Radio86235_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86235_playlist.json");
      Radio86235_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }
   
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Play pushes this playlist to the service and starts it at the playlist's current index, or 0
    * without a playlist. Pause and stop only send actions and need a bound service. Prev and next
    * go through the service when it plays this playlist; otherwise they move the local cursor and
    * redraw the list.
    */
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();

         if (id == R.id.play) {
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.commitPlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
               this.startService(intent);
            }
         } else if (id == R.id.pause) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = ((BaseAdapter)this.getListAdapter());
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = ((BaseAdapter)this.getListAdapter());
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Toggles from the mode getPlaylistMode resolves, so a saved preference wins over the
            // playlist's own mode.
            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
            RepeatMode nextMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch(nextMode) {
               case ALL_TRACKS:
                  nextMode = RepeatMode.OFF;
                  this.setRepeatMode(nextMode, this.getString(R.string.repeat_is_off));
                  break;
               case ONE_TRACK:
                  nextMode = RepeatMode.ALL_TRACKS;
                  this.setRepeatMode(nextMode, this.getString(R.string.repeating_all_songs));
                  break;
               case OFF:
                  nextMode = RepeatMode.ONE_TRACK;
                  this.setRepeatMode(nextMode, this.getString(R.string.repeating_current_song));
            }
         }
      }
   }

   /**
    * Item ids carry the raw list position from onCreateContextMenu, and listOffset turns it into a
    * playlist index; an id of -1 goes to the superclass. The group id selects the action, and the
    * groups without their own case also go to the superclass.
    */
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = true;
      
      int itemId = item.getItemId();
      if (itemId != -1) {
         int actualIndex = listOffset + itemId;
         switch(item.getGroupId()) {
            case 1:
               if (this.canSetRingtone) {
                  this.setAsRingtone(actualIndex, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (this.canSetNotificationSound) {
                  this.setAsRingtone(actualIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (this.canSetAlarmSound) {
                  this.setAsRingtone(actualIndex, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if (this.canShare) {
                  Intent intent = null;
                  
                  if (this.playlist != null) {
                     AudioItem itemToShare = this.playlist.getItem(actualIndex);
                     if (itemToShare != null) {
                        String formattedTrackName = this.formatTrackLabel(itemToShare);
                        String shareLabel = formattedTrackName;
                              
                        // Falls back to the app title when the formatted label is empty.
                        if (formattedTrackName.length() == 0) {
                           shareLabel = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeStyle));
                        }
                     
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareLabel);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (intent != null) {
                     this.startActivity(intent);
                  }
               }
               
               break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
               handled = super.onContextItemSelected(item);
               break;
            // Both track types take the same step here: the item is remembered and the progress
            // dialog is shown. onPrepareDialog then picks the loader by track type.
            case 6:
               if (this.playlist != null) {
                  AudioItem infoItem = this.playlist.getItem(actualIndex);
                  if (infoItem != null) {
                     if (infoItem.getTrackType().isLiveStream()) {
                        this.pendingTrackInfoItem = infoItem;
                        this.showDialog(DIALOG_GETTING_TRACK_INFO);
                     } else {
                        this.pendingTrackInfoItem = infoItem;
                        this.showDialog(DIALOG_GETTING_TRACK_INFO);
                     }
                  }
               }
               break;
            case 11:
               if (this.playlist != null) {
                  AudioItem downloadItem = this.playlist.getItem(actualIndex);
                  // Groups 11 and 12 download only cacheable items that are not live streams,
                  // through the bound cache service or, when it is unbound, through a DOWNLOAD
                  // intent. They differ only in the AUTOPLAY extra and the matching last argument
                  // of requestDownload.
                  if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.requestDownload(downloadItem.getUri(), false, true);
                     } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", downloadItem.getUri());
                        cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
                        this.startService(cacheIntent);
                     }
                  }
               }
               break;
            case 12:
               if (this.playlist != null) {
                  AudioItem downloadItem = this.playlist.getItem(actualIndex);
                  if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.requestDownload(downloadItem.getUri(), false, false);
                     } else {
                        Intent cacheIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", downloadItem.getUri());
                        cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
                        this.startService(cacheIntent);
                     }
                  }
               }
               
               break;
            case 13:
               // Cancelling needs the bound cache service; without it nothing happens.
               if (this.playlist != null && this.audioCacheService != null) {
                  AudioItem cancelItem = this.playlist.getItem(actualIndex);
                  if (cancelItem != null) {
                     this.audioCacheService.cancelDownload(cancelItem.getUri());
                  }
               }
               
               break;
            case 14:
               this.playTrack(actualIndex);
               break;
            case 15:
               this.playTrack(actualIndex);
               break;
            case 16:
               // Groups 16 and 17 act only when the row is the current track of a playlist the
               // service holds. They commit, turn off auto-play, and send pause or stop.
               if (this.audioService != null && this.playlist != null) {
                  boolean isPlayingTrack = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  if (isPlayingTrack) {
                     this.audioService.commitPlaylist();
                     this.audioService.setAutoPlay(false);
                     this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                  }
               }
               break;
            case 17:
               if (this.audioService != null && this.playlist != null) {
                  boolean isPlayingTrack = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  if (isPlayingTrack) {
                     this.audioService.commitPlaylist();
                     this.audioService.setAutoPlay(false);
                     this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                  }
               }
               break;
            // Group 18 releases the player when the row is the current track. It also resets the
            // row's cache progress to 0 whenever the cache service is bound. The list is redrawn
            // only if one of those happened.
            case 18:
               if (this.audioService != null && this.playlist != null) {
                  boolean isPlayingTrack = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  
                  if (isPlayingTrack) {
                     this.audioService.commitPlaylist();
                     this.audioService.setAutoPlay(false);
                     this.audioService.release();
                     
                     isPlayingTrack = true;
                     if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(actualIndex), 0);
                     }
                  } else if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getItemUri(actualIndex), 0);
                     isPlayingTrack = true;
                  }
                  
                  if (isPlayingTrack) {
                     BaseAdapter listView = (BaseAdapter)this.getListAdapter();
                     if (listView != null) {
                        listView.notifyDataSetChanged();
                     }
                  }
               }
               break;
            // Group 19 deletes the row's cached file through the bound service or, without it,
            // through a DELETE intent.
            case 19:
               if (this.playlist != null) {
                  AudioItem resetItem = this.playlist.getItem(actualIndex);
                  if (resetItem != null) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.deleteCache(resetItem.getUri());
                     } else {
                        Intent resetIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        resetIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", resetItem.getUri());
                        this.startService(resetIntent);
                     }
                  }
               }
               break;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      
      return handled;
   }

   /**
    * Builds the screen and restores saved state, then picks the playlist source. If the manager is
    * not already loading or expanding, an expandable playlist is loaded from its JSON file, while
    * a plain one is built from the resource arrays and bound at once. While the manager is busy,
    * its broadcast will supply the playlist.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      View inflated = null;
      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
         stub.setInflatedId(-1);
         inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
            if (trackTitle != null) {
               // A color string the parser rejects leaves the title in its default color.
               try {
                  int fgColor = ColorParser.parseColor("#bebebe");
                  trackTitle.setTextColor(fgColor);
               } catch (IllegalArgumentException ignored) {
               }
            }
         }
      }
      
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }
      
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }
      
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }
      
      if (this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }
      
      if (this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }
      
      if (this.themeStyle == -1) {
         this.themeStyle = ActionBarHelper.resolveTheme((Context)this);
      }
      
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setDisplayOptions(actionBar, false, styleProvider.getOption(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
      }

      ListView listView = this.getListView();
      // Registering the list is what makes onCreateContextMenu run for long presses on its rows.
      this.registerForContextMenu(listView);
      
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if (this.backgroundImage != null) {
         BitmapLoader.loadResourceIntoView(this.backgroundImage, this.getResources(), R.drawable.radio86235_background_image);
      }
      
      View v = this.findViewById(R.id.background_frosting);
      
      if (v != null) {
         // ARGB value with alpha 0x7F, so the frosting is about half transparent over the
         // background image.
         v.setBackgroundColor(0x7F333333);
      }
      
      boolean wasShowingTrackInfo = false;
      if (savedInstanceState != null) {
         // Any pending track info lookup also counts as showing track info, which shortens the
         // playlist load below.
         wasShowingTrackInfo = 
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         
         this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

         if (this.pendingTrackInfoItem != null) {
            wasShowingTrackInfo = true;
         }
         
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if (this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }
         
         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      this.needsListRefresh = false;
      if (!Radio86235_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = 
            Playlist.isExpandable(this, R.array.Radio86235_track_types, R.array.Radio86235_track_files);
         
         Playlist curPlaylist;
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // 86400000 ms is 24 hours; with track info showing or pending, the maximum age is 0.
            this.loadPlaylist(!this.showingTrackInfo && !wasShowingTrackInfo ? 86400000L : 0L);
         } else {
            curPlaylist = (
               new PlaylistBuilder(this)
                  .setName("Radio86235/radio_playlist_438304_331365_86235")
                  .setResources(this, R.array.Radio86235_track_files, R.array.Radio86235_track_titles, 
                     R.array.Radio86235_track_descriptions, R.array.Radio86235_track_types)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                  .setPlaylistMode(this.getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(this.getClass().getName())
                  .build()
            );
            this.playlist = curPlaylist;
            this.refreshListAdapter(listView);
         }
      } else {
         // On a fresh start during a manager run, expandability is recomputed; on recreation the
         // value restored from the bundle is kept.
         if (savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this,
               R.array.Radio86235_track_types, R.array.Radio86235_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }
         
         if (Radio86235_PlaylistManager.isExpanding(this)) {
            // The spinner is shown only for an expansion in progress, not for a plain load.
            this.showRefreshProgress();
         }
      }

      // The volume keys change the media volume.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
      ServiceBinder.start(this);
      WindowManager windowMgr = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
      // Rotation stays -1 when no default display is returned.
      Display display = windowMgr.getDefaultDisplay();
      if (display != null) {
         this.screenRotation = display.getRotation();
      }

   }

   /**
    * Item ids are the raw list position, which onContextItemSelected shifts by listOffset. Entries
    * appear only for a valid index, and track info also needs a non-null item. The ringtone entry
    * also needs phone service, and each sound or share entry needs its capability flag.
    */
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      
      int actualPosition = info.position + this.listOffset;
      
      if (this.playlist != null && this.playlist.isValidIndex(actualPosition)) {
         AudioItem contextItem = this.playlist.getItem(actualPosition);
         if (contextItem != null) {
            menu.setHeaderTitle(contextItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (this.canSetRingtone && this.hasPhoneService()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if (this.canSetNotificationSound) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if (this.canSetAlarmSound) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (this.canShare) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Id 0 comes from DialogFactory, and unknown ids, including 1, go to the superclass. The track
    * info dialog keeps its inflated view for onPrepareDialog, and the progress dialog is
    * indeterminate with a cancel listener bound to this activity. Both are created once and
    * prepared on every show.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
         case 0:
            dialog = DialogFactory.create(this);
            break;
         case 1:
         default:
            dialog = super.onCreateDialog(id);
            break;
         case DIALOG_TRACK_INFO:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = 
               new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(this.trackInfoView)
                  .setPositiveButton(android.R.string.ok, new ClearPendingOnClickAlt(this))
                  .setOnCancelListener(new ClearPendingOnCancelAlt(this)).create();
            break;
         case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelAlt(this));
      }

      return dialog;
   }

   /**
    * The share provider gets a fresh intent each time the menu is built. The refresh item is kept
    * only when needRefreshAction is set, and a spinner deferred earlier is shown now; otherwise
    * the item is removed and refreshMenuItem cleared.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      com.actionbarsherlock.view.MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      if (this.showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            shareProvider.setShareHistoryFileName("share_history.xml");
            shareProvider.setShareIntent(this.createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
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
    * Cancels any track info lookup and drops the service and pending item references. The
    * background drawables are cleared so the view no longer holds the image.
    */
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      
      AudioService serviceToDestroy = this.audioService;
      if (this.trackInfoLoader != null) {
         this.trackInfoLoader.cancel(true);
         this.trackInfoLoader = null;
      }
      
      this.pendingTrackInfoItem = null;
      this.audioService = null;
      
      if (this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }
   }

   /**
    * Negative indices are skipped; with listOffset at 0, every row plays its own track.
    */
   protected void onListItemClick(ListView list, View view, int position, long id) {
      int actualPosition = this.listOffset + position;
      if (actualPosition >= 0) {
         this.playTrack(actualPosition);
      }
      
      super.onListItemClick(list, view, position, id);
   }

   /**
    * Shuffle items set the mode but report unhandled, so ActionBarHelper and the superclass still
    * see them, and repeat items act only with a playlist. Refresh saves the list position before
    * expanding so refreshListAdapter can restore it.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      
      switch(item.getItemId()) {
         case R.id.stop:
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case R.id.refresh:
             this.saveListPosition();
             this.expandPlaylist();
             break;
          case R.id.share:
             this.startActivity(this.createShareIntent());
             break;
          case R.id.shuffle_mode_on:
             this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
             handled = false;
             break;
          case R.id.shuffle_mode_off:
             this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
             handled = false;
             break;
          case R.id.repeat_mode_off:
             if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
             } else {
                handled = false;
             }
             break;
          case R.id.repeat_mode_single:
             if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
             } else {
                handled = false;
             }
             break;
          case R.id.repeat_mode_all:
             if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
             } else {
                handled = false;
             }
             break;
          case R.id.goto_current_track:
             if (this.playlist != null) {
                AudioService curService = this.audioService;
             }
             Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
          default:
            handled = false;
      }

      // Handled items stop here; the others try ActionBarHelper, then the superclass.
      return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
   }
   
   @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // Saving on every pause gives refreshListAdapter a position to restore after any return.
      this.saveListPosition();
      this.configRetained = false;
   }
   
   /**
    * For the track info dialog, each of the five optional sections shows its heading, line and
    * text only when its string is non-empty, and is hidden entirely otherwise. Nothing is updated
    * unless showingTrackInfo is set and the view exists.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO) {
         if (this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleTextView != null) {
               if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleTextView.setText(this.trackInfoTitle);
               } else {
                  titleTextView.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View v = this.trackInfoView.findViewById(R.id.artist_line);
            TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               
               if (v != null) {
                  v.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(this.trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               
               if (v != null) {
                  v.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            v = this.trackInfoView.findViewById(R.id.album_line);
            textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               
               if (v != null) {
                  v.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(this.trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               
               if (v != null) {
                  v.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            v = this.trackInfoView.findViewById(R.id.year_line);
            textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               
               if (v != null) {
                  v.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(this.trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               
               if (v != null) {
                  v.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            v = this.trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               
               if (v != null) {
                  v.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(this.trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               
               if (v != null) {
                  v.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            v = this.trackInfoView.findViewById(R.id.description_line);
            textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               
               if (v != null) {
                  v.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(this.trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);

                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll is posted so it runs on a later pass of the UI thread, after the
                     // description text is set.
                     scrollView.post(new ScrollToLineRunnableAlt(this, scrollView));
                  }
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               
               if (v != null) {
                  v.setVisibility(View.GONE);
               }
               
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         // Starts the lookup for the pending item: live streams through StreamInfoTask on the uri,
         // assets through AssetInfoTask on an opened file descriptor, and anything else through
         // FileTrackInfoTask. With no pending item, an error runnable is posted instead.
         AudioItem item = this.pendingTrackInfoItem;
         
         if (item != null) {
            if (item.getTrackType().isLiveStream()) {
               this.pendingTrackInfoItem = item;
               
               TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, item);
               StreamInfoTask loader = new StreamInfoTask(callback);
               this.trackInfoLoader = loader;
               loader.execute(new String[]{item.getUri()});
            } else {
               this.pendingTrackInfoItem = item;
               TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);

               if (item.isAsset()) {
                  AssetInfoTask loader = new AssetInfoTask(callback);
                  this.trackInfoLoader = loader;
                  
                  try {
                     String uri = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // An asset path is resolved under the playlist folder, so folder music and
                     // uri a.mp3 open music/a.mp3. An empty or absent folder leaves the uri as it
                     // is.
                     if (folder != null && !"".equals(folder)) {
                        uri = folder + "/" + uri;
                     }
                     
                     // openFd throws when the asset is missing or stored compressed. The catch
                     // clears the loader and the pending item and posts TrackInfoUpdaterAlt.
                     AssetFileDescriptor afd = this.getAssets().openFd(uri);
                     loader.execute(new AssetFileDescriptor[]{afd});
                  } catch (IOException ex) {
                     ex.printStackTrace();
                     
                     this.trackInfoLoader = null;
                     this.pendingTrackInfoItem = null;
                     if (this.handler != null) {
                        this.handler.post(new TrackInfoUpdaterAlt(this, item));
                     }
                  }
               } else {
                  FileTrackInfoTask loader = new FileTrackInfoTask(callback);
                  this.trackInfoLoader = loader;
                  loader.execute(new String[]{item.getUri()});
               }
            }
         } else if (this.handler != null) {
            this.handler.post(new TrackInfoErrorRunnableAlt(this));
         }
      }
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only expandable playlists re-sync on restart: an EXPANDED status triggers a new expansion and
    * SAVED a load with a 24-hour maximum age. Other statuses do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (this.playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Radio86235_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      // The list state is held until onResume applies it to the list view and drops it.
      Parcelable oldState = state.getParcelable("listState");
      this.listState = oldState;
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      ActivityTracker.onResume(this);
   }
   
   /**
    * Marks a restart for a configuration change; the next onPause clears the flag.
    */
   @Override
   public Object onRetainNonConfigurationInstance() {
      this.configRetained = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * The keys match the ones onCreate reads. The pending item is written only when present, and
    * the scroll offset only while the dialog view exists.
    */
   @Override
   public void onSaveInstanceState(Bundle state) {
      super.onSaveInstanceState(state);
      this.listState = this.getListView().onSaveInstanceState();
      state.putParcelable("listState", this.listState);
      
      if (this.pendingTrackInfoItem != null) {
         state.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
      }
      
      state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if (this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            state.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      state.putString("TrackInfoTitle", this.trackInfoTitle);
      state.putString("TrackInfoAlbum", this.trackInfoAlbum);
      state.putString("TrackInfoArtist", this.trackInfoArtist);
      state.putString("TrackInfoYear", this.trackInfoYear);
      state.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      state.putString("TrackInfoDescription", this.trackInfoDescription);
      
      state.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      state.putBoolean("NeedRefreshAction", this.needRefreshAction);
      state.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      state.putString("StatusText", this.statusText);
   }
   
   /**
    * Binds the audio service once per start, registers the three receivers only when not already
    * held, and refreshes the now-playing display. onStop reverses each step, so the receivers and
    * the binding exist only between onStart and onStop.
    */
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.refresh(this.getSupportActionBar(), this.themeStyle);
      this.playerType = PodcastPreferences.getDefaultPlayMode(this);
      
      if (!this.serviceBound && !this.bindRequested) {
         this.bindRequested = true;
         // Binding uses the START action with flag 1, Context.BIND_AUTO_CREATE.
         Intent it = (new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class)).putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
         this.bindService(it, this.audioServiceConnection, 1);
      }

      if (this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.audioServiceReceiver = new Radio86235$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if (this.setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.setRingtoneReceiver = new Radio86235$SetRingtoneReceiver(this);
         if (this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if (this.playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         this.playlistManagerReceiver = new Radio86235$PlaylistManagerReceiver(this);
         if (this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      this.updateNowPlaying();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding. It then
    * cancels the load task, unbinds, unregisters all three receivers and drops the cached views,
    * so onStart can redo each step from scratch.
    */
   protected void onStop() {
      super.onStop();
      if (this.playlistExpandable && !Radio86235_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }
      
      if (this.loadTask != null) {
         this.loadTask.cancel(true);
         this.loadTask = null;
      }

      if (this.serviceBound) {
         this.unbindService(this.audioServiceConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }

      if (this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if (this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if (this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }
      
      this.trackTitleView = null;
      this.seekBar = null;
      
      // Any spinner is cleared here, including a deferred one.
      this.hideRefreshProgress();
      ActivityTracker.onStop(this);
   }

   protected void onUserLeaveHint() {
      AudioService curService = this.audioService;
   }
}
