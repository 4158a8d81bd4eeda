/*
 * Fills the Radio86242 track-info fields from stream metadata and opens dialog 2. It removes
 * dialog 3 and clears trackInfoItem, builds the title and listener statistics, blanks artist,
 * album and year, sets the scroll offset to 0 and nulls trackInfoTask before showing the dialog.
 */
package com.mivorio.dev331365.app438304;

final class Radio86242MetadataListener implements MetadataListener
{
	Radio86242MetadataListener( final Radio86242 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived( final StreamMetadata metadata )
	{
		this.radio.removeDialog( 3 );
		this.radio.trackInfoItem = null;

		// The empty instance is matched by identity, so only that shared object or null takes the
		// title-only branch.
		if( metadata == null || metadata == StreamMetadata.empty() )
		{
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		else
		{
			// Text is joined with the platform line separator; a non-empty song title follows the
			// station title after a blank line.
			final String crlf = System.getProperty( "line.separator" );

			if( metadata.getSongTitle().length() > 0 )
			{
				this.radio.trackInfoTitle = this.item.getTitle() + crlf + crlf + metadata.getSongTitle();
			}
			else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// A status of 0 shows offline and any other value online. Five lines follow: status,
			// current and unique listeners, peak, max and bitrate, with no separator after the
			// last.
			String lblOnline = metadata.getStatus() != 0 ? this.radio.getString( R.string.metadata_status_online ) : this.radio.getString( R.string.metadata_status_offline ); 
			this.radio.trackInfoShoutcast = lblOnline + crlf;
			this.radio.trackInfoShoutcast += this.radio.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() ) + crlf;
			this.radio.trackInfoShoutcast += this.radio.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) + crlf;
			this.radio.trackInfoShoutcast += this.radio.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) + crlf;
			this.radio.trackInfoShoutcast += this.radio.getString( R.string.metadata_bitrate, metadata.getBitrate() );
		}

		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;

		this.radio.trackInfoTask = null;
		this.radio.showDialog( 2 );
	}

	final Radio86242 radio;
	final AudioItem item;
}
