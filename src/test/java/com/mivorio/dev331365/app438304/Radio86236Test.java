/*
 * Runs the StationScreenTest cases against the Radio86236 screen for station number 86236.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86236Test extends StationScreenTest<Radio86236> {
    public Radio86236Test() {
        super(Radio86236.class, 86236);
    }
}
