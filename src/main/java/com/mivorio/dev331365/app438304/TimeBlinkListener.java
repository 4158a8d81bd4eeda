/*
 * Each run shows or hides the elapsed-time view according to showTimeOnNextBlink, then flips the
 * flag, so runs alternate. It does nothing while the view is null and does not schedule itself
 * again.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class TimeBlinkListener implements Runnable
{
	TimeBlinkListener( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if( this.radio.elapsedTimeView != null )
		{
			if( this.radio.showTimeOnNextBlink )
			{
				this.radio.elapsedTimeView.setVisibility( View.VISIBLE );
			}
			else
			{
				this.radio.elapsedTimeView.setVisibility( View.INVISIBLE );
			}

			this.radio.showTimeOnNextBlink = !this.radio.showTimeOnNextBlink;
		}
	}
	
	final Radio86241 radio;
}
