/*
 * Drives the per-station playlist IntentServices under Robolectric. Intents carry action and extra
 * names prefixed with the package and station number and are handled synchronously; the tests then
 * read the broadcasts sent, the STATUS in that station's preferences and the static current
 * playlist. Expansion needs a shell playlist set as current and, to succeed, a TestServer serving
 * the station's feed. It broadcasts PLAYLIST_EXPANDED, then PLAYLIST_SAVED, and writes the JSON
 * file that LOAD reads back. The current playlist is static shared state, so every test clears it
 * first, and one test repeats the whole cycle for all ten station managers.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for every action, extra and preferences name. It ends in a dot, so names are appended
     * straight after it.
     */
    static final String PKG = "com.mivorio.dev331365.app438304.";
    /**
     * The file that station 86233's expand intent saves to and its load intents read.
     */
    static final String FILENAME = "Radio86233_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an action such as PKG + Radio86233.PlaylistManager.action.LOAD. A null filename
     * leaves the FILENAME extra out entirely, while an empty string is still sent; the two cases
     * fail differently.
     */
    static Intent intent(int station, String action, String filename) {
        Intent intent = new Intent(PKG + "Radio" + station + ".PlaylistManager.action." + action);
        if (filename != null) {
            intent.putExtra(PKG + "PlaylistManager.extra.FILENAME", filename);
        }
        return intent;
    }

    /**
     * The four extras are resource ids of the station's arrays, looked up by name, for example
     * Radio86233_track_files. getIdentifier gives 0 for an array that does not exist. The last
     * extra asks the service to save once it has expanded.
     */
    static Intent expandIntent(int station) {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        Intent intent = intent(station, "EXPAND", "Radio" + station + "_playlist.json");
        String[] names = {"FILES_RES_ID", "TITLES_RES_ID", "DESCRIPTIONS_RES_ID", "TRACK_TYPES_RES_ID"};
        String[] arrays = {"files", "titles", "descriptions", "types"};
        for (int i = 0; i < names.length; i++) {
            intent.putExtra(PKG + "PlaylistManager.extra." + names[i], res.getIdentifier(
                    "Radio" + station + "_track_" + arrays[i], "array", app().getPackageName()));
        }
        intent.putExtra(PKG + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A playlist with no tracks, holding only the id, automatic load mode and the owner option,
     * all of which expansion keeps. Its folder is the part of the id before the slash.
     */
    static Playlist shell(int station) {
        return new PlaylistBuilder(app()).setName("Radio" + station + "/radio_playlist_438304_331365_" + station)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setOwner("owner" + station).build();
    }

    /**
     * create() followed by handleIntent() runs onHandleIntent on the test thread, so its effects
     * can be checked on the next line.
     */
    static <T extends IntentService> void handle(Class<T> manager, Intent intent) {
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Throws if nothing has been broadcast yet.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = broadcasts();
        return sent.get(sent.size() - 1);
    }

    private String status(int station) {
        // Each station keeps its last status in its own preferences file under the key STATUS. The
        // value is null if it was never set.
        return app.getSharedPreferences(PKG + "Radio" + station + ".PlaylistManager", 0).getString("STATUS", null);
    }

    @Before
    public void forgetThePlaylistOfEarlierTests() {
        // The static current playlist would otherwise carry over from an earlier test.
        Radio86233_PlaylistManager.setCurrentPlaylist(null);
    }

    private void expand86233() throws Exception {
        Radio86233_PlaylistManager.setCurrentPlaylist(shell(86233));
        handle(Radio86233_PlaylistManager.class, expandIntent(86233));
    }

    @Test
    public void expandBuildsTheStationsTracksWithTheFeedsEpisodesAndSavesThem() throws Exception {
        // The server runs only while the expansion runs. The file saved then is what the later
        // assertions read.
        try (TestServer server = new TestServer().feed(86233, "First", "Second")) {
            expand86233();
        }
        List<Intent> sent = broadcasts();
        // The expansion is announced before the save.
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
        assertEquals("SAVED", status(86233));

        Playlist playlist = Radio86233_PlaylistManager.getCurrentPlaylist();
        assertEquals("Radio86233/radio_playlist_438304_331365_86233", playlist.getId());
        assertEquals("Radio86233", playlist.getFolder());
        assertEquals("owner86233", playlist.getOptions().get("owner"));
        // Four items: the live stream first, the two feed episodes in feed order, then an asset
        // track.
        assertEquals(4, playlist.size());
        assertTrue(playlist.getItem(0).getTrackType().isLiveStream());
        AudioItem episode = playlist.getItem(1);
        assertEquals("First", episode.getTitle());
        assertEquals("About First", episode.getDescription());
        // Episode fields come from the feed that TestServer serves for this station, and episodes
        // are marked cacheable.
        assertEquals(TestServer.BASE + "/radio86233/episode1.mp3", episode.getUri());
        assertEquals("Radio 86233 Podcast", episode.getAlbum());
        assertEquals("Host", episode.getArtist());
        assertTrue(episode.isCacheable());
        assertEquals("Second", playlist.getItem(2).getTitle());
        assertTrue(playlist.getItem(3).isAsset());
        assertTrue(new File(app.getFilesDir(), FILENAME).exists());
    }

    @Test
    public void expandOfAFeedThatCannotBeReadFails() {
        // No TestServer runs here, so the station's feed cannot be fetched.
        Radio86233_PlaylistManager.setCurrentPlaylist(shell(86233));
        handle(Radio86233_PlaylistManager.class, expandIntent(86233));
        assertEquals("ERROR_EXPANDING", status(86233));
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));

        // With no current playlist there is nothing to expand, and this ends in the same status.
        Radio86233_PlaylistManager.setCurrentPlaylist(null);
        handle(Radio86233_PlaylistManager.class, expandIntent(86233));
        assertEquals("ERROR_EXPANDING", status(86233));
    }

    @Test
    public void loadGivesASavedPlaylistBackWhileItIsFresh() throws Exception {
        try (TestServer server = new TestServer().feed(86233, "First")) {
            expand86233();
        }
        Playlist saved = Radio86233_PlaylistManager.getCurrentPlaylist();
        Radio86233_PlaylistManager.setCurrentPlaylist(null);

        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", FILENAME));
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        assertEquals("FRESH", status(86233));
        Playlist loaded = Radio86233_PlaylistManager.getCurrentPlaylist();
        // The reloaded playlist matches the saved one item by item and keeps the owner option, so
        // both survive the file round trip.
        assertTrue(loaded.isSameAs(saved));
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            assertTrue(AudioItem.isSame(saved.getItem(i), loaded.getItem(i)));
        }
        assertEquals("owner86233", loaded.getOptions().get("owner"));
    }

    @Test
    public void loadChecksTheSavedPlaylistsAge() throws Exception {
        Radio86233_PlaylistManager.setCurrentPlaylist(shell(86233));
        // SAVE writes the shell as it is, without expanding it, which gives a file whose timestamp
        // can be aged.
        handle(Radio86233_PlaylistManager.class, intent(86233, "SAVE", FILENAME));
        assertEquals("SAVED", status(86233));
        Radio86233_PlaylistManager.setCurrentPlaylist(null);

        long day = 24L * 60 * 60 * 1000;
        // A file stamped two days ago is stale under the age limit that applies when no maximum is
        // given. The load is refused and no playlist is set.
        setSavedTime(System.currentTimeMillis() - 2 * day);
        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", FILENAME));
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertNull(Radio86233_PlaylistManager.getCurrentPlaylist());

        // a time in the future is stale too
        setSavedTime(System.currentTimeMillis() + day);
        // A timestamp one day ahead is rejected too, so the age check works in both directions.
        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", FILENAME));
        assertEquals("STALE", status(86233));

        // no maximum age: any saved playlist is fresh
        Intent noLimit = intent(86233, "LOAD", FILENAME);
        // A MAX_AGE_MILLISECS of 0 turns the age check off. Even the future timestamp still in the
        // file then loads as FRESH.
        noLimit.putExtra(PKG + "PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        handle(Radio86233_PlaylistManager.class, noLimit);
        assertEquals("FRESH", status(86233));
        assertNotNull(Radio86233_PlaylistManager.getCurrentPlaylist());
    }

    /**
     * Rewrites the timestamp field of the saved JSON in place so that a load sees a chosen age.
     * The file must already exist.
     */
    private void setSavedTime(long time) throws Exception {
        File file = new File(app.getFilesDir(), FILENAME);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.put("timestamp", time);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadOfAMissingOrBrokenFileIsNotLoaded() throws Exception {
        // Nothing has been saved in this test's files dir, so the file is absent.
        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", FILENAME));
        assertEquals("NOT_FOUND", status(86233));
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());

        // A file that exists but is not JSON ends as ERROR_LOADING, not NOT_FOUND.
        Files.write(new File(app.getFilesDir(), FILENAME).toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", FILENAME));
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertEquals("ERROR_LOADING", status(86233));
        assertNull(Radio86233_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void aMissingFilenameIsAnError() {
        // An empty filename ends in the generic ERROR broadcast with ERROR_LOADING, not in
        // PLAYLIST_NOT_LOADED.
        handle(Radio86233_PlaylistManager.class, intent(86233, "LOAD", ""));
        assertEquals("ERROR_LOADING", status(86233));
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());

        Radio86233_PlaylistManager.setCurrentPlaylist(shell(86233));
        // null leaves the FILENAME extra out altogether, and SAVE then fails as ERROR_SAVING.
        handle(Radio86233_PlaylistManager.class, intent(86233, "SAVE", null));
        assertEquals("ERROR_SAVING", status(86233));
        assertEquals("ERROR_SAVING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
    }

    @Test
    public void cancelStopsTheLoadsAndExpansionsThatFollow() {
        Intent cancel = intent(86233, "CANCEL", null);
        // One service instance is kept, so the cancel it receives applies to the intents it
        // handles afterwards.
        Radio86233_PlaylistManager manager = Robolectric.buildIntentService(
                Radio86233_PlaylistManager.class, cancel).create().get();
        // The CANCEL passed through onStartCommand marks this instance before any intent is
        // handled. The following LOAD then ends as CANCELLED_LOADING.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(intent(86233, "LOAD", FILENAME));
        assertEquals("CANCELLED_LOADING", status(86233));

        Radio86233_PlaylistManager.setCurrentPlaylist(shell(86233));
        int sent = broadcasts().size();
        manager.onHandleIntent(expandIntent(86233));
        // Exactly one broadcast follows, the ERROR with CANCELLED_EXPANDING, so the cancelled
        // expansion sends neither EXPANDED nor SAVED.
        assertEquals(sent + 1, broadcasts().size());
        assertEquals(PKG + "Radio86233.PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(PKG + "PlaylistManager.extra.STATUS"));
        assertEquals("CANCELLED_EXPANDING", status(86233));
    }

    @Test
    public void everyStationsManagerExpandsSavesAndLoadsUnderItsOwnStatus() throws Exception {
        // Each row pairs a station number with its manager class and that manager's static
        // current-playlist setter and getter, so one loop covers all ten.
        Object[][] managers = {
            {86233, Radio86233_PlaylistManager.class, (Consumer<Playlist>) Radio86233_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86233_PlaylistManager::getCurrentPlaylist},
            {86234, Radio86234_PlaylistManager.class, (Consumer<Playlist>) Radio86234_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86234_PlaylistManager::getCurrentPlaylist},
            {86235, Radio86235_PlaylistManager.class, (Consumer<Playlist>) Radio86235_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86235_PlaylistManager::getCurrentPlaylist},
            {86236, Radio86236_PlaylistManager.class, (Consumer<Playlist>) Radio86236_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86236_PlaylistManager::getCurrentPlaylist},
            {86237, Radio86237_PlaylistManager.class, (Consumer<Playlist>) Radio86237_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86237_PlaylistManager::getCurrentPlaylist},
            {86238, Radio86238_PlaylistManager.class, (Consumer<Playlist>) Radio86238_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86238_PlaylistManager::getCurrentPlaylist},
            {86239, Radio86239_PlaylistManager.class, (Consumer<Playlist>) Radio86239_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86239_PlaylistManager::getCurrentPlaylist},
            {86240, Radio86240_PlaylistManager.class, (Consumer<Playlist>) Radio86240_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86240_PlaylistManager::getCurrentPlaylist},
            {86241, Radio86241_PlaylistManager.class, (Consumer<Playlist>) Radio86241_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86241_PlaylistManager::getCurrentPlaylist},
            {86242, Radio86242_PlaylistManager.class, (Consumer<Playlist>) Radio86242_PlaylistManager::setCurrentPlaylist, (Supplier<Playlist>) Radio86242_PlaylistManager::getCurrentPlaylist},
        };
        // One running server is shared, and feed is called on it for each station before that
        // station expands.
        try (TestServer server = new TestServer()) {
            for (Object[] row : managers) {
                int station = (Integer) row[0];
                @SuppressWarnings("unchecked") Class<? extends IntentService> manager = (Class<? extends IntentService>) row[1];
                @SuppressWarnings("unchecked") Consumer<Playlist> setCurrent = (Consumer<Playlist>) row[2];
                @SuppressWarnings("unchecked") Supplier<Playlist> getCurrent = (Supplier<Playlist>) row[3];
                server.feed(station, "Episode of " + station);

                setCurrent.accept(shell(station));
                handle(manager, expandIntent(station));
                assertEquals("SAVED", status(station));
                // Item 1 holds the station's single feed episode.
                assertEquals("Episode of " + station, getCurrent.get().getItem(1).getTitle());

                setCurrent.accept(null);
                handle(manager, intent(station, "LOAD", "Radio" + station + "_playlist.json"));
                assertEquals("FRESH", status(station));
                assertEquals(PKG + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
                assertEquals("Episode of " + station, getCurrent.get().getItem(1).getTitle());

                // a saved file that is not a playlist ends the load in an error
                Files.write(new File(app.getFilesDir(), "Radio" + station + "_playlist.json").toPath(),
                        "not json".getBytes(StandardCharsets.UTF_8));
                // The file was overwritten with text that is not JSON just before this load.
                handle(manager, intent(station, "LOAD", "Radio" + station + "_playlist.json"));
                assertEquals("ERROR_LOADING", status(station));

                // an expansion asked for after a cancel reports the cancel once
                IntentServiceController<? extends IntentService> expansion =
                        Robolectric.buildIntentService(manager, expandIntent(station)).create();
                // The cancel reaches the very instance built for the expansion, before its intent
                // is handled.
                expansion.get().onStartCommand(intent(station, "CANCEL", null), 0, 1);
                int sent = broadcasts().size();
                expansion.handleIntent();
                // A cancelled expansion sends exactly one broadcast.
                assertEquals(sent + 1, broadcasts().size());
                assertEquals("CANCELLED_EXPANDING", status(station));
            }
        }
    }
}
