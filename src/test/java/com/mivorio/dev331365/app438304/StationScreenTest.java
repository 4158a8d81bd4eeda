/*
 * Drives one station screen under Robolectric through a StationHost, which serves the feed and
 * runs the services the screen starts. Each test opens the screen class the subclass gives, then
 * checks the list, the player controls, the context menu dialogs, the options menu and recreation.
 * Subclasses pass the screen class and station number, and override tracks() or sharedEpisode()
 * where their screen differs. The station number sets the episode URL, the live title and the
 * preference file the assertions expect. Each test makes its own StationHost in
 * try-with-resources, so the server on port 8765 is stopped before the next test binds it again.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public abstract class StationScreenTest<T extends SherlockListActivity> {
    private final Class<T> screenClass;
    private final int station;
    private final String episode;

    StationScreenTest(Class<T> screenClass, int station) {
        this.screenClass = screenClass;
        this.station = station;
        // Matches the first enclosure URL that TestServer.feed writes, so tag metadata registered
        // for it reaches the episode at list row 1.
        this.episode = TestServer.BASE + "/radio" + station + "/episode1.mp3";
    }
    /**
     * Title of the live item, which sits at row 0 ahead of the feed's episodes.
     */
    private String live() {
        return "Radio " + station + " Live";
    }

    /** What the screen shows when it opens: its title, then its tracks. */
    String tracks() {
        // Splitting this on newlines gives 4 strings, because the trailing empty one is dropped;
        // the refresh test uses that count for the live item plus three episodes.
        return "Radio " + station + "\n  " + live() + "\n  First Episode\n  Second Episode\n";
    }

    /** What sharing the first episode sends: its title, then its album and artist as this screen orders them. */
    String sharedEpisode() {
        return "Listening to First Episode (Radio " + station + " Podcast, Host)";
    }

    private T open(StationHost host) {
        // setup() takes the activity through create, start, resume and visible; host.run() then
        // handles the services the screen started, and the list is read after that.
        T screen = Robolectric.buildActivity(screenClass).setup().get();
        host.run();
        return screen;
    }

    private static String text(SherlockListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(SherlockListActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensWithTheStationsTracksOverItsBackground() throws Exception {
        try (StationHost host = new StationHost(station)) {
            T screen = open(host);
            ListView list = screen.getListView();
            // Built in the same layout as tracks(), so the whole listing is compared in one
            // assertion.
            StringBuilder shown = new StringBuilder(screen.getTitle() + "\n");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shown.append("  ").append(((AudioItem) list.getAdapter().getItem(i)).getTitle()).append('\n');
            }
            // Printing the actual listing shows its order when the assertion below fails.
            System.out.print(shown);
            assertEquals(tracks(),
                    shown.toString());
            assertNotNull(((ImageView) screen.findViewById(R.id.background_image)).getDrawable());
            assertTrue(shows(screen, R.id.play));
            assertTrue(!shows(screen, R.id.pause));
            // The preference file name holds the station number, so each subclass checks its own
            // file.
            assertEquals("SAVED", screen.getSharedPreferences(
                    "com.mivorio.dev331365.app438304.Radio" + station + ".PlaylistManager", 0).getString("STATUS", null));
        }
    }

    @Test
    public void tappingATrackPlaysItAndTheControlsWork() throws Exception {
        try (StationHost host = new StationHost(station)) {
            T screen = open(host);
            ListView list = screen.getListView();
            // Row 1 is First Episode because row 0 is the live item.
            shadowOf(list).performItemClick(1);
            host.run();
            assertEquals(PlayerState.Playing, host.audio.getState());
            assertTrue(shows(screen, R.id.pause));
            assertTrue(!shows(screen, R.id.play));
            assertEquals("First Episode", text(screen, R.id.track_title));
            // Moving the main looper a little past three seconds, to 3100 ms, must bring the
            // position label to 0:03.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            assertEquals("0:03", text(screen, R.id.time_current));

            screen.findViewById(R.id.pause).performClick();
            host.run();
            assertEquals(PlayerState.Paused, host.audio.getState());
            assertTrue(shows(screen, R.id.play));

            screen.findViewById(R.id.play).performClick();
            host.run();
            assertEquals(PlayerState.Playing, host.audio.getState());
            // Next goes from First to Second Episode, and prev brings it back; prev is checked on
            // the service's current item rather than on the label.
            screen.findViewById(R.id.next).performClick();
            host.run();
            assertEquals("Second Episode", text(screen, R.id.track_title));
            screen.findViewById(R.id.prev).performClick();
            host.run();
            assertEquals("First Episode", host.audio.getCurrentItem().getTitle());

            screen.findViewById(R.id.stop).performClick();
            host.run();
            assertEquals(PlayerState.Stopped, host.audio.getState());
            assertTrue(shows(screen, R.id.play));
            assertEquals("", text(screen, R.id.track_title));
        }
    }

    @Test
    public void longPressingATrackGivesItsInfoAndShare() throws Exception {
        // Tags are keyed by the first episode's URL, so only row 1 gets artist Host and year 2026;
        // they are registered before the host and screen exist.
        DataSource tags = DataSource.toDataSource(episode, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(tags, MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
        try (StationHost host = new StationHost(station)) {
            T screen = open(host);
            // Row 0 is the live item; its context menu must list exactly these two entries, in
            // this order.
            assertEquals(List.of("Track info", "Share"), StationHost.longPress(screen, 0));
            host.choose("Track info");
            // The title joins the live title and the song from the last field of the /7.html page
            // that StationHost serves, with a blank line between them.
            assertEquals(live() + "\n\nMorning Song", host.trackInfo(R.id.title_text));
            // 12 and 9 are the first and fifth numbers on that page.
            assertTrue(host.trackInfo(R.id.shoutcast_text).contains("Listeners: 12 (9 unique)"));
            assertEquals("The live stream of Radio " + station + ".", host.trackInfo(R.id.description_text));
            StationHost.closeTrackInfo(screen);

            StationHost.longPress(screen, 1);
            host.choose("Track info");
            assertEquals("Host", host.trackInfo(R.id.artist_text));
            assertEquals("2026", host.trackInfo(R.id.year_text));
            // trackInfo returns null for a view that is not visible, so an episode shows no
            // statistics.
            assertNull(host.trackInfo(R.id.shoutcast_text));
            StationHost.closeTrackInfo(screen);

            StationHost.longPress(screen, 1);
            host.choose("Share");
            // Share starts an ACTION_SEND activity rather than opening a dialog, so it is read
            // from the started activities.
            Intent shared = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, shared.getAction());
            assertEquals(sharedEpisode(), shared.getStringExtra(Intent.EXTRA_TEXT));

            // with the station's server gone, the stream's info has no statistics
            host.server.close();
            StationHost.longPress(screen, 0);
            host.choose("Track info");
            // Without /7.html the title is the live title alone, with no blank line and no song.
            assertEquals(live(), host.trackInfo(R.id.title_text));
            assertNull(host.trackInfo(R.id.shoutcast_text));
        }
    }

    @Test
    public void theOptionsMenuRefreshesStopsAndSetsThePlayOrder() throws Exception {
        try (StationHost host = new StationHost(station)) {
            T screen = open(host);
            // The refresh item's action view is read later from this same menu object, so the menu
            // is built before refresh is clicked.
            Menu menu = StationHost.optionsMenu(screen);
            assertNull(menu.findItem(R.id.share));

            // Replacing the feed before refresh gives three episodes, so the list grows to four
            // rows.
            host.server.feed(station, "First Episode", "Second Episode", "Third Episode");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
            // The refresh item carries an action view while the reload is pending, and loses it
            // once host.run() has done the work.
            assertNotNull(menu.findItem(R.id.refresh).getActionView());
            host.run();
            assertNull(menu.findItem(R.id.refresh).getActionView());
            assertEquals(tracks().split("\n").length, screen.getListAdapter().getCount());

            // After the refresh, row 2 is Second Episode; it is played so that stop has something
            // to end.
            shadowOf(screen.getListView()).performItemClick(2);
            host.run();
            shadowOf(screen).clickMenuItem(R.id.stop);
            host.run();
            assertEquals(PlayerState.Stopped, host.audio.getState());

            shadowOf(screen).clickMenuItem(R.id.settings);
            assertEquals(PodcastPreferences.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            shadowOf(screen).clickMenuItem(R.id.about);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // With playback stopped, going to the current track only shows a toast.
            shadowOf(screen).clickMenuItem(R.id.goto_current_track);
            assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());

            // The play order choices are saved in the AudioActivity file, whose name has no
            // station number, unlike the PlaylistManager file.
            SharedPreferences prefs = screen.getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", 0);
            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
            assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
            assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
            assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
            assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
            assertEquals("OFF", prefs.getString("REPEAT_MODE", null));

            // the indicator boxes step on from the mode in force
            View shuffleBox = new View(screen);
            // onClick is called directly with a new View that has the box's id, so no layout click
            // is needed.
            shuffleBox.setId(R.id.indicator_shuffle_box);
            ((View.OnClickListener) screen).onClick(shuffleBox);
            // The mode was SEQUENTIAL, so the first tap gives SHUFFLE in the service and the
            // second tap gives SEQUENTIAL again in the preferences.
            assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
            ((View.OnClickListener) screen).onClick(shuffleBox);
            assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
            View repeatBox = new View(screen);
            repeatBox.setId(R.id.indicator_repeat_box);
            // Repeat starts at OFF, so the taps step to ONE_TRACK, then ALL_TRACKS, then back to
            // OFF.
            for (String mode : new String[] {"ONE_TRACK", "ALL_TRACKS", "OFF"}) {
                ((View.OnClickListener) screen).onClick(repeatBox);
                assertEquals(mode, prefs.getString("REPEAT_MODE", null));
            }
        }
    }

    @Test
    public void recreatingTheScreenKeepsTheListPositionAndTheOpenTrackInfo() throws Exception {
        try (StationHost host = new StationHost(station)) {
            // Twelve episodes plus the live item give thirteen rows, which is enough for a
            // selection at row 2 to scroll the list.
            host.server.feed(station, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
            // The controller is kept so that this activity can be recreated; controller.get()
            // returns the new instance afterwards.
            ActivityController<T> controller = Robolectric.buildActivity(screenClass).setup();
            host.run();
            StationHost.longPress(controller.get(), 0);
            host.choose("Track info");
            assertEquals(live() + "\n\nMorning Song", host.trackInfo(R.id.title_text));
            // setSelection(2) puts row 2 at the top; after recreation it must be back as first
            // visible position 2.
            controller.get().getListView().setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();

            // recreate() destroys the activity and builds a new one from its saved state, and
            // host.run() handles the services the new screen starts.
            controller.recreate();
            host.run();
            T screen = controller.get();
            assertEquals(2, screen.getListView().getFirstVisiblePosition());
            // The dialog shown again after recreation must be the track info dialog, with the same
            // live song text.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(live() + "\n\nMorning Song", host.trackInfo(R.id.title_text));
        }
    }
}
