/*
 * Scrolls the given ScrollView to the Radio86240 screen's saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
	ScrollRunnable3( final Radio86240 radio, final ScrollView view )
	{
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run()
	{
		this.view.scrollTo( 0, this.radio.trackInfoScrollY );
	}
	
	final Radio86240 radio;
	final ScrollView view;
}
