/*
 * Checks that the default play mode is read from the default shared preferences under
 * DEFAULT_PLAY_MODE, with STREAM when nothing is stored. It also checks that the preference
 * screen's list summary follows the stored choice.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void theDefaultPlayModeIsStreamUntilAnotherIsChosen() {
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(RuntimeEnvironment.getApplication()));
        // commit() writes synchronously, so the next read already sees DOWNLOAD.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theSummaryShowsTheChosenPlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        // The summary shows the entry label of the current value, not the raw value.
        assertEquals("Streaming them", playMode.getSummary().toString());

        // setValue stores the choice, which getDefaultPlayMode then reads back through the screen
        // as its context.
        playMode.setValue("DOWNLOAD");
        assertEquals("Downloading them first", playMode.getSummary().toString());
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(screen));
    }
}
