/*
 * Runs the StationScreenTest cases against the Radio86237 screen for station number 86237.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86237Test extends StationScreenTest<Radio86237> {
    public Radio86237Test() {
        super(Radio86237.class, 86237);
    }
}
