/*
 * Runs in the background to bring each playlist item's cache entry into line with external storage
 * and with the audio service's playback state, then refreshes the list if anything changed.
 * doInBackground walks the playlist on a worker thread. It clears cached flags whose files can't
 * be read, asks for downloads of queued items while storage is writable, and writes the STOPPED,
 * STREAMING, PLAYING or PAUSED status. The boolean result goes to onPostExecute on the UI thread,
 * which notifies the adapter. The radio field is read without a null check, so it has to be set
 * before execute.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadTask extends AsyncTask
{
	Radio86240 radio;

	@Override
	protected final Object doInBackground( final Object[] params )
	{
		boolean changed = false;

		// The playlist and the cache service must both be present; if either is missing the task
		// reports no change.
		if( this.radio.playlist != null && this.radio.audioCacheService != null )
		{
			final boolean canReadMedia = FileUtils.isExternalStorageReadable();
			final boolean canWriteMedia = FileUtils.isExternalStorageWritable();

			if( this.radio.audioService != null )
			{
				// The service's current item is used only when the service holds this same
				// playlist; otherwise each item is compared against AudioItem.empty().
				final boolean isPlaylistMatch = this.radio.playlist.isSameAs( this.radio.audioService.getPlaylist() );
				final AudioItem currAudio = isPlaylistMatch ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

				for( int i = 0, size = this.radio.playlist.size(); i < size; ++ i )
				{
					// Checked on every iteration so a cancel ends the walk early; whatever was
					// changed up to that point is still returned.
					if( isCancelled() )
					{
						break;
					}

					final AudioItem item = this.radio.playlist.getItem( i );

					if( item == null )
					{
						continue;
					}

					final String itemId = item.getUri();
					final boolean isCurrItem = AudioItem.isSame( item, currAudio );

					if( this.radio.audioCacheService.hasEntry( itemId ) )
					{
						final CacheItem cacheItem = this.radio.audioCacheService.getItem( itemId );

						// The cached flag is dropped when media can't be read or the file check
						// fails; for example, while storage is unreadable each entry marked cached
						// is cleared.
						if( cacheItem.isCached() && !( canReadMedia && radio.isCached( itemId ) ) )
						{
							this.radio.audioCacheService.setCached( itemId, false );
							changed = true;
						}

						final CacheState cacheState = cacheItem.getState();

						// Cacheable items that are not live streams and are still queued get a
						// download request; the request alone does not set changed.
						if( canWriteMedia && cacheState == CacheState.QUEUED )
						{
							if( item.isCacheable() && !item.getTrackType().isLiveStream() )
							{
								radio.audioCacheService.requestDownload( item.getUri(), false, false );
							}
						}
						else if( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING )
						{
							// An entry still marked playing or streaming that is no longer the
							// service's current item goes back to STOPPED.
							final boolean stopped = !isPlaylistMatch || !isCurrItem;
							if( stopped )
							{
								this.radio.audioCacheService.setStatus( itemId, CacheState.STOPPED );
								changed = true;
							}
						}
					}

					// changed is set even when the status was already the same, so the list
					// refreshes on every run while the current item plays or is paused.
					if( isPlaylistMatch && isCurrItem )
					{
						if( radio.audioService.isPlaying() )
						{
							if( radio.audioService.isStreaming() )
							{
								this.radio.audioCacheService.setStatus( itemId, CacheState.STREAMING );
								changed = true;
							}
							else
							{
								this.radio.audioCacheService.setStatus( itemId, CacheState.PLAYING );
								changed = true;
							}
						}
						else if( radio.audioService.isPaused() )
						{
							this.radio.audioCacheService.setStatus( itemId, CacheState.PAUSED );
							changed = true;
						}
					}
				}
			}
			else // this.radio.audioService == null
			{
				// With no bound audio service, only the cached flags are checked.
				for( int i = 0, size = this.radio.playlist.size(); i < size; ++ i )
				{
					if( isCancelled() )
					{
						break;
					}

					final AudioItem item = this.radio.playlist.getItem( i );

					if( item == null )
					{
						continue;
					}

					final String itemId = item.getUri();

					if( !this.radio.audioCacheService.hasEntry( itemId ) )
					{
						continue;
					}

					final CacheItem cacheItem = this.radio.audioCacheService.getItem( itemId );

					if( cacheItem.isCached() && !( canReadMedia && radio.isCached( itemId ) ) )
					{
						this.radio.audioCacheService.setCached( itemId, false );
						changed = true;
					}
				}
			}
		}
		else
		{
			if( this.radio.playlist != null )
			{
				final AudioCacheService cacheService = this.radio.audioCacheService;
			}
		}

		return new Boolean( changed );
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute( final Object result )
	{
		final Boolean changed = ( Boolean )result;

		// A cancelled run skips the refresh even if entries were already changed.
		if( !isCancelled() && changed )
		{
			final BaseAdapter adapter = ( BaseAdapter )this.radio.getListAdapter();
			if( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
