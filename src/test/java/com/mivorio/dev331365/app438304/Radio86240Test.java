/*
 * Runs each inherited StationScreenTest case on the Radio86240 screen for station 86240.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86240Test extends StationScreenTest<Radio86240> {
    public Radio86240Test() {
        super(Radio86240.class, 86240);
    }

    /** This screen gives the artist before the album. */
    @Override
    String sharedEpisode() {
        // The album Radio 86240 Podcast is the channel title that TestServer.feed writes.
        return "Listening to First Episode (Host, Radio 86240 Podcast)";
    }
}
