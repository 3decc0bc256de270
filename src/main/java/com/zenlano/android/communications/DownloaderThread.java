/*
 * Downloads a URL to a local file with HttpURLConnection, resuming from a byte offset when
 * possible and reporting percentage progress through the presenter's view. The fields
 * _downloadedSoFar and _size persist on the instance, so a later download() call sends a Range
 * header from where an earlier one stopped. The progress dialog opens at most once per attempt
 * when a view exists and is closed in finally. getFileSize makes a separate request just to read
 * Content-Length. run is empty, so the work happens only when download is called directly.
 */
package com.zenlano.android.communications;

import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads a file from a URL to a local location, showing progress on the presenter's view
 * 
 *
 */
public final class DownloaderThread implements Runnable 
{
	/**
	 * With a value of 1, the loop body runs once: tries drops to 0 on the first pass, the while
	 * condition fails, and a failed attempt is rethrown.
	 */
	private static final int MAX_TRIES = 1;
	private static final int BUF_SIZE = 1024 * 10;
	private  boolean _workInProgress = false;
	
	private final String _strUrl;
	private final String _downloadLocation;
	/**
	 * Bytes written so far. It is kept between calls as the resume offset and reset to 0 when the
	 * server does not answer with a partial reply.
	 */
	private int _downloadedSoFar = 0;
	private float _size;
	//$codepro.audit.disable com.instantiations.assist.eclipse.analysis.avoidUsageOfPrivateFieldCodePro
	private final IBasePresenter _presenterWithView;
	private String _title = "Downloading";
	private String _message = "Downloading .. Please Wait";
	
	public DownloaderThread(IBasePresenter presenterWithView, 
                            String downloadLocation, 
                            String url)
	{
		_strUrl = url;
		_presenterWithView = presenterWithView;
		_downloadLocation = downloadLocation;
	}
	
	//$codepro.audit.disable
	private IBaseView getView()
	{
		if(_presenterWithView!=null)
			return _presenterWithView.getView();
		return null;
	}
	
	public void setDownloadMessage(String msg){
		setDownloadMessage(_title,msg);
	}
		
	public void setDownloadMessage(String title, String msg){
		_title = title;
		_message = msg;
	}

	/**
	 * Opens its own GET connection only to read Content-Length. It returns 0 when the length is
	 * unknown (-1) or the request fails, because errors are only logged.
	 */
	public Float getFileSize()
	{
		HttpURLConnection connection = null;
		Float size = 0f;
		try {
			URL url = new URL(_strUrl);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			Integer i = connection.getContentLength();
			if(i>0)
				size = i.floatValue();
		} catch (MalformedURLException e) {
			Logger.error(this.getClass().getSimpleName(), e);
		} catch (IOException e) {
			Logger.error(this.getClass().getSimpleName(), e);
		} 
		
		return size;
	}
	
	/**
	 * Downloads the file from the URL to the download location
	 */
	public void download()  throws Exception {
		int tries = MAX_TRIES;
		
		// Start timing details
		long startTime = System.currentTimeMillis();
		do {
			HttpURLConnection connection = null;
			FileOutputStream fileOutputStream = null;
			InputStream is = null;
			try {
				try {
					tries--;
					URL url = new URL(_strUrl);
					connection = (HttpURLConnection)url.openConnection();
					if(connection!=null)
					{
						if(_downloadedSoFar > 0)
	                    {
							// Poor man's temporary hack.
							// This is NOT safe for any binary files which do not support resume
							Logger.info("DownloaderThread", "Resuming Download at " + _downloadedSoFar);
							// Requests the bytes from the saved offset onward; after 4096 bytes
							// the header is bytes=4096-.
							connection.setRequestProperty("Range", "bytes=" + _downloadedSoFar + "-");
	                    }
						
						connection.setRequestMethod("GET");
						connection.connect();
						int fileLength = connection.getContentLength();
						// Keeps the previous _size, 0 initially, when the server reports no
						// positive Content-Length.
						if(fileLength>0)
							_size = fileLength;
						
						//Make sure path to file exists
						// When the server resumes (206), the file is kept and opened for append; a full
						// reply (200) replaces it.
						final boolean resuming = _downloadedSoFar > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
						// Unless the server confirms a 206 partial reply, the offset is cleared
						// and the file recreated, so a full body is never appended after old data.
						if (!resuming)
							_downloadedSoFar = 0;
						File newFile = resuming ? new File(_downloadLocation) : FileUtils.createNewFileObject(_downloadLocation);
						fileOutputStream = new FileOutputStream(newFile, resuming);
		
						is = connection.getInputStream();
						byte[] buffer = new byte[BUF_SIZE];
						int bufferLength = 0;

						// The flag ensures the dialog starts at most once and only when a view
						// exists. The progress update and finally touch the view only while the
						// flag is set.
						if(!_workInProgress && getView()!=null){
							_workInProgress = true;
							getView().startProgressDialog(_title,_message);
						}
							
						//$codepro.audit.disable LoopAllocation
						while ((bufferLength = is.read(buffer)) > 0 ) {

							fileOutputStream.write(buffer, 0, bufferLength);
							_downloadedSoFar += bufferLength;
							// Progress is a percentage of _size; for example, 5120 of 20480 bytes
							// gives 25.
							int progress = (int) ((_downloadedSoFar / _size) * 100.0);
							
							//Update dialog with progress
							//$codepro.audit.disable nullComarator
							if(_workInProgress)
								getView().updateProgressDialog(progress);
						}
						
						is.close();

	                    logDuration(startTime, true);
					}
				} 
				catch (IOException e) {
					if(is != null)
						is.close();
					
					if(connection != null)
						connection.disconnect();
					
					Logger.warning("DownloaderThread", "Try: " + tries + " - " + (e.getMessage() != null ? e.getMessage() : ""));

					// Once any bytes have been written, the error is rethrown at once rather than
					// retried, leaving the offset set for a later resume.
					if(_downloadedSoFar>0)
						throw e;
					
					// Rethrown when the last try is used up; otherwise the loop makes another
					// attempt.
					if(tries==0)
						throw e;
				}
			}
			catch (Exception e) 
			{
				// Every failure, including a rethrown IOException, is logged with its duration and
				// then passed on to the caller.
				logDuration(startTime, false);
				Logger.warning("DownloaderThread", e);
				throw e;
			}
			finally {
				// Closes the dialog whether the attempt succeeded or failed, and clears the flag
				// so a later attempt can open it again.
				if(_workInProgress)
				{
					_workInProgress = false;
					getView().finishWorkInProgress();
				}
				//close resources
				if(fileOutputStream!=null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						Logger.wtf("Sync", e);
					}
				}
				
			}
		} while (tries > 0);
    }

    /**
     * Logs whole elapsed seconds, truncated (2500 ms logs 2), with the file name taken from the
     * URL. Its own errors are caught so that logging cannot change the download outcome.
     */
    private void logDuration(long startTime, boolean success)
    {
        // Log extra information about the download speed
        try
        {
            long elapsedTotal = System.currentTimeMillis() - startTime;
            long elapsedSeconds = elapsedTotal / 1000L;
            String fileName = FileUtils.getFilename(_strUrl);
            String status = success ? "Succeeded" : "Failed";
            Logger.info("DownloaderThread",
                    String.format(
                            Locale.US,
                            "Download %s. Time elapsed: %d seconds. File: %s",
                            status,
                            elapsedSeconds,
                            fileName));
        }
        catch (Exception e)
        {
            // Do NOT interfere with the actual download process if this extra information fails
            Logger.warning("DownloaderThread", e);
        }
    }

    @Override
	public void run() {
	}
}
