/*
 * Runs each inherited StationScreenTest case on the Radio86242 screen, station 86242, with the
 * default share text.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86242Test extends StationScreenTest<Radio86242> {
    public Radio86242Test() {
        super(Radio86242.class, 86242);
    }
}
