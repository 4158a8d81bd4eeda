package com.mivorio.dev331365.app438304;

/**
 * Shows the Radio86242 track info dialog with a file's tags; without tags the artist, album and
 * year stay empty.
 */
final class Radio86242TrackInfoListener implements TrackInfoListener
{
	Radio86242TrackInfoListener( final Radio86242 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived( final TrackInfo info )
	{
		// removeDialog discards dialog 3's saved state, so a later showDialog builds it afresh.
		this.radio.removeDialog( 3 );
		this.radio.trackInfoItem = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = info != null ? info.getArtist() : "";
		this.radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		this.radio.trackInfoYear = info != null ? info.getYear() : "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		// The task is cleared once its result is in, before dialog 2 shows.
		this.radio.trackInfoTask = null;
		this.radio.showDialog( 2 );
	}

	final Radio86242 radio;
	final AudioItem item;
}
