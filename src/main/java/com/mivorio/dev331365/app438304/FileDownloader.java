/*
 * Runs queued downloads one at a time on the IntentService worker thread and reports each outcome
 * as a broadcast. A start intent names a source URI and a target path. downloadFile resolves the
 * target, holds a Wi-Fi lock and has ConnectionFilter stream the response into the file. A cancel
 * intent is acted on at once in onStartCommand, which sets the shared volatile cancelled flag and
 * marks the current StreamDownloadTask finished; after the download returns, onHandleIntent reads
 * that flag to choose between the cancelled and downloaded broadcasts.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written on the worker thread in onHandleIntent and read on the main thread in
	 * onStartCommand, where it is matched against cancel requests, hence volatile.
	 */
	private volatile String sourceUri;
	private volatile boolean cancelled;
	
	/**
	 * Replaced for each download; cancel and onDestroy set its finished field from another thread.
	 */
	volatile StreamDownloadTask callback;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastCancelled(String fromUri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Package-visible rather than private, so progress can be reported from outside this class.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.PROGRESS");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.PROGRESS_BYTES", progressBytes);
		broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled when it arrived, in onStartCommand.
		if ("com.mivorio.dev331365.app438304.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		this.sourceUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI");
		String toUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev331365.app438304.extra.UNACCEPTABLE_MIME_TYPES");
		// When the extra is absent, an existing file is overwritten.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev331365.app438304.extra.OVERWRITE", true);
		
		// The error broadcast can carry a null FROM_URI when only the source is missing.
		if (sourceUri == null || toUri == null) {
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
			return;
		}
		
		File file = downloadFile(sourceUri, toUri, acceptHeader, unacceptableMimeTypes, overwrite);
		// The flag is checked first, so a download that completes after a cancel is still reported
		// as cancelled. A null file with no cancel sends nothing here, because downloadFile has
		// already broadcast the error.
		if (cancelled) {
			broadcastCancelled(sourceUri);
		} else if (file != null) {
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", sourceUri);
			broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", file.getAbsolutePath());
			broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", autoplay);
			sendBroadcast(broadcastIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		String uri;
		
		if (intent != null) {
			action = intent.getAction();
			if (action != null && action.equals("com.mivorio.dev331365.app438304.FileDownloader.action.CANCEL")) {
				uri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI"); 
				if (uri == null || (uri.length() > 0 && uri.equals(sourceUri))) {
					cancelled = true;
					if (callback != null)
						callback.finished = true;
					// The broadcast carries the running download's URI, not the URI from the
					// cancel request.
					broadcastCancelled(sourceUri);
					stopSelf();
				}
			}
		}
		// Cancel intents are still passed to the superclass, so they are queued and later reach
		// onHandleIntent, which skips them.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Service teardown counts as a cancel, so a download still in progress is reported as
		// cancelled.
		cancelled = true;
		if (callback != null)
			callback.finished = true;
		
		super.onDestroy();
	}

	private File downloadFile(
			String sourceUri, 
			String toUri, 
			String acceptHeader, 
			Collection unacceptableMimeTypes, 
			boolean overwriteExisting) {

		if (sourceUri == null || toUri == null)
			return null;
		
		File file = new File(toUri);
		if (file.isDirectory()) {
			String fileName = URLUtil.guessFileName(sourceUri, null, null); 
			if (fileName == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			
			file = new File(file, fileName);
		}

		// With overwrite off and the file present, nothing is fetched and the existing file is
		// returned, so a DOWNLOADED broadcast still follows.
		if (overwriteExisting || !file.exists()) {
			
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	    	WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Sample-FileDownloader");
	    	try {
				if (wifiLock != null) {
					// Without reference counting, the single release in the finally block frees
					// the lock.
					wifiLock.setReferenceCounted(false);
		            try {
		            	// If acquire fails, the error is only logged and the download goes ahead
		            	// without the lock.
		            	wifiLock.acquire();
		            } catch (UnsupportedOperationException e) {
		            	e.printStackTrace();
		            }
		        }
				
				// send broadcast
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADING");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", sourceUri);
				broadcastIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", file.getAbsolutePath());
				sendBroadcast(broadcastIntent);
				
		    	callback = new StreamDownloadTask(this, sourceUri);
		    	
				try {
					if (sourceUri == null) {
						throw new IllegalArgumentException("spec cannot be null");
					}
					HttpURLConnection connection = ConnectionFilter.openConnection(
							sourceUri, acceptHeader, null, 
							30000, 60000);
					// A null connection skips saving and falls through to return the file.
					if (connection != null) {
						if (unacceptableMimeTypes == null || 
								!ConnectionFilter.hasUnacceptableContentType(connection, unacceptableMimeTypes)) 
						{
							ConnectionFilter.saveToFile(connection, file, callback);
						} else {
							// FileNotFoundException is an IOException, so the catch below turns it
							// into an error broadcast.
							throw new FileNotFoundException("Unacceptable content-type.");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					broadcastError(sourceUri, e.getMessage());
					return null;
				}
			} finally {
				// Runs on every exit path, including the early return of null and unchecked
				// exceptions.
				if (wifiLock != null && wifiLock.isHeld()) {
					wifiLock.release();
				}			
			}
		}
		
		return file;
	}
}
