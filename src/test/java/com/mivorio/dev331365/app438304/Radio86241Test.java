/*
 * Runs each inherited StationScreenTest case on the Radio86241 screen, station 86241, with the
 * default share text.
 */
package com.mivorio.dev331365.app438304;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio86241Test extends StationScreenTest<Radio86241> {
    public Radio86241Test() {
        super(Radio86241.class, 86241);
    }
}
