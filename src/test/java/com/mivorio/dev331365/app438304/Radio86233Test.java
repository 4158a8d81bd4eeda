package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86233Test extends StationScreenTest<Radio86233> {
    public Radio86233Test() {
        super(Radio86233.class, 86233);
    }

    /** This station also has a chime among its assets. */
    @Override
    String tracks() {
        return super.tracks() + "  Station Chime\n";
    }
}
