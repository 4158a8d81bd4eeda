/*
 * Runs each inherited StationScreenTest case on the Radio86239 screen for station 86239.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86239Test extends StationScreenTest<Radio86239> {
    public Radio86239Test() {
        super(Radio86239.class, 86239);
    }

    /** This screen gives the artist before the album. */
    @Override
    String sharedEpisode() {
        // The album Radio 86239 Podcast is the channel title that TestServer.feed writes.
        return "Listening to First Episode (Host, Radio 86239 Podcast)";
    }
}
