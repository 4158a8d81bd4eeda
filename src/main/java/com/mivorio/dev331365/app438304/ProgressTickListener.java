package com.mivorio.dev331365.app438304;

import android.view.View;

/**
 * Each run shows or hides the Radio86242 screen's elapsed time, so that it blinks while ticked.
 */
final class ProgressTickListener implements Runnable
{
	ProgressTickListener( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if( this.radio.timeCurrent != null )
		{
			this.radio.timeCurrent.setVisibility( this.radio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE );
			// Flipping after each run alternates shown and hidden; with no view the phase stays as
			// it is.
			this.radio.showTimeOnNextBlink = !this.radio.showTimeOnNextBlink;
		}
	}

	final Radio86242 radio;
}
