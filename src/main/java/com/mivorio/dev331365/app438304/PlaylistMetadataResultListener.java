/*
 * Fills the Radio86241 track-info fields from stream metadata and opens dialog 2 to show them. It
 * first removes dialog 3 and clears the pending item, then builds the title and the
 * listener-statistics text. It blanks artist, album and year, resets the saved scroll, sets
 * showingTrackInfo and clears the task before showing the dialog.
 */
package com.mivorio.dev331365.app438304;

final class PlaylistMetadataResultListener implements MetadataListener
{
	PlaylistMetadataResultListener( final Radio86241 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived( final StreamMetadata metadata )
	{
		this.radio.removeDialog( 3 );
		Radio86241.clearPendingTrackItem(this.radio);

		// Null, or the shared empty instance compared by identity, gives just the item title and
		// no statistics text.
		if( metadata == null || metadata == StreamMetadata.empty() )
		{
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		else
		{
			// Lines are joined with the platform line separator; a song title goes after a blank
			// line, giving the station title, an empty line, then the song title.
			final String crlf = System.getProperty( "line.separator" );

			if( metadata.getSongTitle().length() > 0 )
			{
				this.radio.trackInfoTitle = this.item.getTitle() + crlf + crlf + metadata.getSongTitle();
			}
			else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			// Any nonzero status shows the online label; zero shows offline.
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
		Radio86241.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;

		Radio86241.clearTrackInfoTask(this.radio);
		this.radio.showDialog( 2 );
	}

	final Radio86241 radio;
	final AudioItem item;
}
