/*
 * Background task for the Radio86241 screen that checks each playlist item's cache entry against
 * storage and playback state. On the worker thread it clears cached flags whose files are gone or
 * unreadable, asks for downloads of queued items when storage is writable, and sets the status of
 * the service's current item from isPlaying, isStreaming and isPaused. onPostExecute then notifies
 * the adapter when the returned flag is true. The radio field is used without a null check, so it
 * must be assigned before the task is executed.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistLoadTask extends AsyncTask
{
	Radio86241 radio;

	@Override
	protected final Object doInBackground( final Object[] params )
	{
		boolean changed = false;

		// Without both a playlist and a bound cache service, the task returns false and the list
		// is not touched.
		if( this.radio.playlist != null && this.radio.audioCacheService != null )
		{
			final boolean canReadMedia = FileUtils.isExternalStorageReadable();
			final boolean canWriteMedia = FileUtils.isExternalStorageWritable();

			if( this.radio.audioService != null )
			{
				// The current item is taken from the service only if it holds this playlist;
				// otherwise items are matched against AudioItem.empty().
				final boolean isPlaylistMatch = this.radio.playlist.isSameAs( this.radio.audioService.getPlaylist() );
				final AudioItem currAudio = isPlaylistMatch ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

				for( int i = 0, size = this.radio.playlist.size(); i < size; ++ i )
				{
					// Cancelling stops the loop between items, and the flag gathered so far is
					// still returned.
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

						// A cached entry whose file fails the Radio86241.isCached check, or any
						// cached entry while storage is unreadable, is marked not cached.
						if( cacheItem.isCached() && !( canReadMedia && Radio86241.isCached( radio, itemId ) ) )
						{
							this.radio.audioCacheService.setCached( itemId, false );
							changed = true;
						}

						final CacheState cacheState = cacheItem.getState();

						// A queued entry is requested for download only if the item is cacheable
						// and not a live stream; other states skip this.
						if( canWriteMedia && cacheState == CacheState.QUEUED )
						{
							if( item.isCacheable() && !item.getTrackType().isLiveStream() )
							{
								radio.audioCacheService.requestDownload( item.getUri(), false, false );
							}
						}
						else if( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING )
						{
							// An entry left as PLAYING or STREAMING becomes STOPPED once it is not
							// the current item of this playlist.
							final boolean stopped = !isPlaylistMatch || !isCurrItem;
							if( stopped )
							{
								this.radio.audioCacheService.setStatus( itemId, CacheState.STOPPED );
								changed = true;
							}
						}
					}

					// The status is rewritten and changed is set on every pass while the current
					// item plays or is paused, even if the status did not change.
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
				// With no audio service, the loop only clears stale cached flags.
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

					if( cacheItem.isCached() && !( canReadMedia && Radio86241.isCached( radio, itemId ) ) )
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

		// The adapter is refreshed only for a run that was not cancelled and reported a change.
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
