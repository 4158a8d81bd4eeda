package com.mivorio.dev331365.app438304;

/**
 * Shows the Radio86242 track info dialog with only the item's own title and description, when
 * its tags could not be read.
 */
final class TrackInfoFailedRunnable implements Runnable
{
	TrackInfoFailedRunnable( final Radio86242 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// The waiting dialog is removed before dialog 2 is shown, so the two are never up
		// together.
		this.radio.removeDialog( 3 );
		// Clearing the item and task means a later cancel of the waiting dialog has nothing left
		// to stop.
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		// The info opens at its top, not where an earlier track's info was scrolled to.
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog( 2 );
	}

	final Radio86242 radio;
	final AudioItem item;
}
