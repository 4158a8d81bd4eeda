/*
 * Runs each inherited StationScreenTest case on the Radio86238 screen for station 86238.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86238Test extends StationScreenTest<Radio86238> {
    public Radio86238Test() {
        super(Radio86238.class, 86238);
    }

    /** This screen gives the artist before the album. */
    @Override
    String sharedEpisode() {
        // The album Radio 86238 Podcast is the channel title that TestServer.feed writes.
        return "Listening to First Episode (Host, Radio 86238 Podcast)";
    }
}
