package com.mivorio.dev331365.app438304;

/**
 * Shows the Radio86242 screen's elapsed time and posts itself again every second while the
 * service plays.
 */
final class Radio86242ProgressUpdater implements Runnable
{
	Radio86242ProgressUpdater( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if( this.radio.audioService != null )
		{
			final int position = this.radio.audioService.getPosition();
			if( this.radio.seekBar != null )
			{
				this.radio.seekBar.setProgress( position );
			}
			// A position of -1 shows as 0:00 and is not formatted.
			this.radio.setTimeText( position != -1 ? TimeFormatter.format( position ) : "0:00" );
			if( this.radio.audioService.isPlaying() && this.radio.timeCurrent != null )
			{
				// Reposted only while playing, so a pause or stop ends the loop until something
				// posts it again.
				this.radio.timeCurrent.postDelayed( this.radio.progressRunnable, 1000 );
			}
		}
	}

	final Radio86242 radio;
}
