package com.mivorio.dev331365.app438304;

import android.view.View;

/**
 * Toggles the elapsed time label each run to make it blink; the caller has to repost it.
 */
final class BlinkRunnable implements Runnable
{
	BlinkRunnable( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if( this.radio.elapsedTimeView != null )
		{
			if( this.radio.blinkVisible )
			{
				this.radio.elapsedTimeView.setVisibility( View.VISIBLE );
			}
			else
			{
				this.radio.elapsedTimeView.setVisibility( View.INVISIBLE );
			}

			// The flag flips only while the view exists, so the phase stays put while it is
			// absent.
			this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
	
	final Radio86241 radio;
}
