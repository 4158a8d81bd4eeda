package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86235Test extends StationScreenTest<Radio86235> {
    public Radio86235Test() {
        super(Radio86235.class, 86235);
    }

    /** This screen gives the year, artist and album after the title. */
    @Override
    String sharedEpisode() {
        // Unlike the default in StationScreenTest, the artist comes before the feed's channel
        // title here.
        return "Listening to First Episode (Host, Radio 86235 Podcast)";
    }
}
