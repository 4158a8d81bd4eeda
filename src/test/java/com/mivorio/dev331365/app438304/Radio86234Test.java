/*
 * Runs the StationScreenTest cases against the Radio86234 screen for station number 86234.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86234Test extends StationScreenTest<Radio86234> {
    public Radio86234Test() {
        super(Radio86234.class, 86234);
    }
}
