package com.mivorio.dev331365.app438304;

/**
 * Fallback that shows the info dialog with only the item's title and link when lookup fails.
 */
final class PlaylistTrackInfoRunnable implements Runnable
{
	PlaylistTrackInfoRunnable( final Radio86241 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// The progress dialog has to go before the info dialog is shown.
		this.radio.removeDialog( 3 );

		this.radio.clearTrackInfo();
		this.radio.resetTrackInfoState();
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoLink = this.item.getUrl();
		this.radio.updateTrackInfoFields();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog( 2 );
	}

	final Radio86241 radio;
	final AudioItem item;
}
