/*
 * Keeps one static Apache HttpClient, built lazily with HTTPS-only scheme registration and fixed
 * timeouts, and sends requests through it. getClient creates the shared instance under a lock.
 * shutdown closes its connection manager and clears it so the next getClient builds a fresh one.
 * execute records each request as pending so that abort, possibly on another thread, can cancel it
 * after shutdown. It also retries plain I/O failures within the connect timeout unless the session
 * may no longer run. logConnection remembers the last address logged so repeats are not logged
 * again.
 */
package com.zenlano.android.communications;

import com.zenlano.core.Logger;

import java.io.IOException;
import java.net.ConnectException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**  
 * Encapsulate the httpClient
 * This way we have one reference into it and we can easily manage the connection 
 * (ConnectionPooling)
 */
public final class HHttpClient
{
    /**
     * A read that sees no data for ten minutes fails with a timeout.
     */
    public final static int SOCKET_OPERATION_TIMEOUT = 600000; // in milliseconds (10 minutes)
    /**
     * One minute to open a connection; execute also uses it as the whole time window for retries.
     */
    public final static int CONNECT_TIMEOUT = 60000;
    
	/**
	 * Subclassed only to replace the per-request context.
	 */
	static class InnerHHttpClient extends DefaultHttpClient
	{
		InnerHHttpClient(ClientConnectionManager manager, HttpParams params)
		{
			super(manager,params);
		}
		
		/**
		 * Creates a context holding only the auth schemes, cookie specs and credentials provider
		 */
		@Override
		protected HttpContext createHttpContext()
		{
			// Unlike the default context, no cookie store is placed here.
			HttpContext context = new BasicHttpContext();
			context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
			context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
			context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
			return context;
		}
	}

	protected final static String LOG_TAG           = "HHttpClient";
    /**
     * Reset by shutdown so the first connection afterwards is logged again.
     */
    private static String         _lastConnectedTo  = null;
    /**
     * Volatile so abort on another thread sees the latest request; it is cleared only by abort,
     * not when a request finishes.
     */
    private static volatile HttpUriRequest _pendingRequest = null;
    
	private static final Object _lock = new Object();
	/**
	 * Volatile so the double-checked locking in getClient publishes a fully built instance.
	 */
	private static volatile HHttpClient _existingConnection;
	
	public static HHttpClient getClient()
	{
		// The outer check skips the lock once the client exists; the inner check keeps two racing
		// threads from each building one.
		if (_existingConnection == null)
		{
		    synchronized(_lock)
		    {
		        if (_existingConnection == null)
		        {
					HttpParams params = new BasicHttpParams();
					setHCHBParams(params);
	
					SchemeRegistry registry = new SchemeRegistry();
					// Only https on port 443 is registered; no plain http scheme is set up.
					registry.register( new Scheme("https", SSLSocketFactory.getSocketFactory(), 443 ) );
					// Create an HttpClient with the ThreadSafeClientConnManager.
					// This connection manager must be used if more than one thread will
					// be using the HttpClient.
					ClientConnectionManager manager = new ThreadSafeClientConnManager( params, registry );
					
					_existingConnection = new HHttpClient(manager, params);
		        }
		    }
		}
		return _existingConnection;
	}
		
	public static void setHCHBParams(HttpParams params)
	{
		if (params != null)
		{
			// Pooled connections are reused without a staleness probe; an I/O error from a dropped
			// connection goes through execute's retry path.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// Request bodies are sent without waiting for a 100-continue reply.
			HttpProtocolParams.setUseExpectContinue(params, false);
			HttpProtocolParams.setUserAgent(params, getAgentID());
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			// Redirect responses are returned to the caller instead of being followed.
			HttpClientParams.setRedirecting(params, false);			
		}
	}
	
	public static String getAgentID()
	{
        // The user agent is the string form of Client.Client_2 followed by "_A".
        return Client.Client_2.toString() + "_A";
	}

	/*
 	 * Close the Connection Manager - reclaims the resources held
	 */
	public static void shutdown()
	{
	    if (_existingConnection != null)
	    {
	        _existingConnection.shutdownConnections();
	        // Clearing the reference makes the next getClient build a new manager and client.
	        _existingConnection = null;
	        if (_lastConnectedTo != null)
	        {
	        	Logger.info(LOG_TAG, "Closing connection to: " + _lastConnectedTo);
	        }
	        _lastConnectedTo = null;
	    }
	}
	
	private void shutdownConnections()
	{
		if (_manager != null)
		{
        	_manager.shutdown();
		}
	}

	/*
	 * calls shutdown and then immediately aborts the pending request
	 */
	public static void abort()
	{
	    try
	    {
			// The shared client is torn down before the in-flight request is cancelled. Any
			// exception from either step is only logged, and the pending request is cleared in
			// every case.
			shutdown();
				
			if (_pendingRequest != null)
			{
	      		_pendingRequest.abort();
			}
	    }
	    catch (Exception ex)
	    {
	    	Logger.warning(LOG_TAG, ex);
	    }
		_pendingRequest = null;
	}
	private ClientConnectionManager _manager;

    private InnerHHttpClient _httpClient;
    
	private HHttpClient(ClientConnectionManager manager, HttpParams params)
	{
		_httpClient = new InnerHHttpClient(manager,params);
		_manager = manager;
	}
	
	/**
	 * Pooled connections are released only by shutdown or abort.
	 */
	public void close()
	{
		//nothing to do at this point
		//since we have a shared objects across all operations
		//we will just close the connections (as part of shutdown)
	}
		
	private static void setPendingRequest(HttpUriRequest request)
	{
	    _pendingRequest = request;
	}
	
	public HttpResponse execute(HttpUriRequest request, boolean shouldRetryIfEnabled)
	throws IOException, ClientProtocolException
	{
			HttpResponse res;

			// Recorded before the first attempt so an abort during connect or read can cancel it.
			setPendingRequest(request);
			
			IOException lastEx = null;
			long start = System.currentTimeMillis();
			// With retries on, attempts repeat until one succeeds or a minute has passed since the
			// first. Example: three failures of 5 s each plus 1 s waits take 18 s, so retrying
			// continues. Math.abs makes a clock change in either direction count as elapsed time.
			while (shouldRetryIfEnabled && Math.abs(System.currentTimeMillis() - start) < CONNECT_TIMEOUT)
			{ 
                // Checked before each attempt so an abort stops the loop between retries.
                if (!FalconSessionInfo.isAllowedToRun())
                {
                    throw new FalconAbortedException();
                }
				// SSLException and ConnectException are subclasses of IOException, so they must be
				// caught before the general handler; they and protocol errors are rethrown without
				// retry.
				try
				{
					res = _httpClient.execute(request);
					return res;
				}
				catch(SSLException ex) //bail because of SSL failure
				{
					throw ex;
				}
	            catch(ClientProtocolException ex) //bail because of a protocol (don't retry because of error)
	            {
	            	throw ex;
	            }
	            catch(ConnectException ex)
	            {
	            	throw ex;
	            }	            
	            catch(IOException ex) //we will retry
	            {
	            	// Kept so that when the window runs out the caller sees the last real cause.
	            	lastEx = ex;
	            	if (!FalconSessionInfo.isAllowedToRun())
	            	{
	            		throw new FalconAbortedException();
	            	}
                    // One-second pause between attempts; an interrupt only shortens the pause and
                    // does not stop retrying.
                    try { Thread.sleep(1000); } catch (InterruptedException ex2) {}
	            }
			}
			
	        // Reached after the retry window expired, and the last I/O failure is rethrown.
	        if (shouldRetryIfEnabled && lastEx != null)
	        {
	        	throw lastEx;
	        }
			
			// With retries off there is a single attempt, and no allowed-to-run check is made.
			res = _httpClient.execute(request);
			return res;
	}
	
	public static void logConnection(String connection)
	{
        // Only a change of address is logged, so repeated requests to the same URL are logged
        // once.
        if (connection != null && (!connection.equals(_lastConnectedTo)))
        {
            String connectString = "New connection to: " + connection;
        	// The check ignores case, so "HTTPS:" counts too; any other address is logged as a
        	// warning.
        	if (connection.toLowerCase().contains("https:"))
        	{
        		Logger.info(LOG_TAG, connectString);
        	}
        	else
        	{
        		Logger.warning(LOG_TAG, connectString);
        		Logger.warning(LOG_TAG, "Connection is not over SSL");
        	}

            _lastConnectedTo = connection;
        }
	}
}
