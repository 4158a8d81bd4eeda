package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

/**
 * Scrolls the Radio86242 track info back to where it was.
 */
final class TrackInfoScrollRestorer implements Runnable
{
	TrackInfoScrollRestorer( final Radio86242 radio, final ScrollView scrollView )
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// The position is read when this runs, not when it was created.
		this.scrollView.scrollTo( 0, this.radio.trackInfoScrollY );
	}

	final Radio86242 radio;
	final ScrollView scrollView;
}
