/*
 * Shows the current playback position from the audio service on the seek bar and the elapsed-time
 * text. While the service reports playing, it posts the radio's progressRunnable again after 1000
 * ms, so the refresh repeats until playback stops.
 */
package com.mivorio.dev331365.app438304;

final class ElapsedTimeUpdater implements Runnable
{
	ElapsedTimeUpdater( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Nothing runs until the service is bound, and no follow-up refresh is posted, so the
		// repeating cycle ends here.
		if( this.radio.audioService != null )
		{
			if( this.radio.seekBar != null )
			{
				int currPos = this.radio.audioService.getPosition();
				
				// A position of -1 shows the fixed text 0:00 instead of a formatted time.
				if( currPos != -1 )
				{
					this.radio.seekBar.setProgress( currPos );
					String strElapsedTime = Radio86241.formatTime( currPos );
					Radio86241.showElapsedTime(this.radio, strElapsedTime );
				}
				else
				{
					this.radio.seekBar.setProgress( currPos );
					Radio86241.showElapsedTime(this.radio, "0:00");
				}
				
				if( this.radio.audioService.isPlaying() )
				{
					this.radio.seekBar.postDelayed( this.radio.progressRunnable, 1000 );
				}
			}
			else
			{
				Radio86241.showsElapsedTime();

				final int currPos = this.radio.audioService.getPosition();
				
				if( currPos != -1 )
				{
					String displayedTime = Radio86241.formatTime( currPos );
					Radio86241.showElapsedTime(this.radio, displayedTime );
				}
				else
				{
					Radio86241.showElapsedTime(this.radio, "0:00" );
				}
		
				if( this.radio.audioService.isPlaying() )
				{
					// When there is no seek bar, the follow-up refresh is posted through the
					// elapsed-time view instead.
					this.radio.elapsedTimeView.postDelayed( this.radio.progressRunnable, 1000 );
				}
			}
		}
	}

	final Radio86241 radio;
}
