/*
 * Scrolls the given ScrollView to the vertical offset stored in the radio's trackInfoScrollY, with
 * x fixed at 0.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class PlaylistScrollRunnable implements Runnable
{
	PlaylistScrollRunnable( final Radio86241 radio, final ScrollView view )
	{
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo( 0, this.radio.trackInfoScrollY );
	}

	final Radio86241 radio;
	final ScrollView view;
}
