/*
 * Base Application that owns two execution contexts: a Handler on the main looper for UI work and
 * a named BusinessThread for background work. It has helpers to post work to either one, to run
 * inline when already on the target thread, or to block until UI work finishes. It installs itself
 * as the main thread's uncaught-exception handler. On a crash it stores a short code built from
 * stack line numbers in settings, dumps recent filtered logcat output to the logger, stops the
 * business thread and prepares for shutdown. It also schedules restarts through AlarmManager,
 * forwards check-in calls to an optional helper, and holds lock flags and settings set by
 * subclasses.
 */
package com.zenlano.android.core.android;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.zenlano.core.BusinessThread;
import com.zenlano.core.FileUtils;
import com.zenlano.core.HSynchronousUIRunnable;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.ICheckInHelperAPI;
import com.zenlano.interfaces.IHCHBBroadcastReceiverHandler;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IUserCredentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseApplication extends Application  implements Thread.UncaughtExceptionHandler,
                                                                      IApplication                     
{
    private static final String BUSINESS_THREAD_NAME = "Business Thread"; 

    private static final int MAX_LOG_MESSAGES = 2;
    /**
     * Created while the Application is being constructed, which Android does on the main thread,
     * so this Handler is bound to the main looper. isRunningOnUI and the constructor's
     * exception-handler setup both rely on that looper's thread.
     */
    final protected Handler _uiHandler = new Handler();
    final protected BusinessThread _businessThread;
    
    protected HashMap<String, Integer> _spamMap = null;

    protected static final int MIN_CHECKIN_INTERVAL = 18;

    private boolean _dbStrictMode = false;

    private boolean _locked = false;
    private boolean _canLock = true;

    public BaseApplication()
    {
        super();

        // The business thread is created here but not started; subclasses start it through
        // startBusinessThread.
        _businessThread = new BusinessThread(this);
        
        _businessThread.setName(BUSINESS_THREAD_NAME);

        // Only the main looper thread gets this handler, so exceptions on other threads are not
        // routed to uncaughtException by this call.
        _uiHandler.getLooper().getThread().setUncaughtExceptionHandler(this);
    }
    
    final public BusinessThread getBusinessThread()
    {
        return _businessThread;
    }

    final public boolean isRunningOnUI()
    {
        return Thread.currentThread() == _uiHandler.getLooper().getThread();
    }

    /**
     * Any thread given the same name also counts as the business thread.
     */
    final public boolean isRunningOnBusiness()
    {
        // The business thread is identified by its name
        return Thread.currentThread().getName().equals(BUSINESS_THREAD_NAME);
    }

    final public void postToUI(Runnable runnable)
    {
        _uiHandler.post(runnable);
    }

    final public void postDelayedToUI(Runnable runnable, long delay)
    {
        _uiHandler.postDelayed(runnable, delay);
    }

    final public void removeUICallback(Runnable runnable)
    {
        _uiHandler.removeCallbacks(runnable);
    }

    /**
     * Runs a runnable on the UI thread and blocks the caller until the runnable reports finished.
     * When called from the UI thread it runs inline, because waiting there would block the very
     * thread that must run the posted work.
     */
    final public void postToUIAndWait(HSynchronousUIRunnable runnable)
    {
    	if (isRunningOnUI())
    	{
            runnable.runThis();
            return;
    	}

        final HSynchronousUIRunnable uiRunnable = runnable;

        // The post is made while holding the runnable's monitor, so code that synchronizes on it
        // cannot proceed until wait() releases the monitor. The loop re-checks the finished flag
        // after every wakeup.
        synchronized (uiRunnable)
        {
            postToUI(uiRunnable);

            try
            {
                while (uiRunnable.isRunnableFinished() == false)
                    uiRunnable.wait();
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait and the method returns, possibly before the runnable
                // has run.
                ;
            }
        }
    }

    @Override
    final public void postBusiness(Runnable runnable)
    {
        // Work already on the business thread runs immediately rather than being queued behind
        // itself.
        if (isRunningOnBusiness() == true)
            runnable.run();
        else
            _businessThread.post(runnable);
    }

    final public boolean isProcessing()
    {
        return _businessThread.isProcessing();
    }

    
    /**
     * Called for crashes on the main thread: it logs the error, stores the crash code and a
     * five-minute logcat dump through recordError, then aborts.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) 
    {
        Logger.wtf("Uncaught UI", e);
        recordError(e);
        abort();
    }
        
    final public void abort()
    {
        // Stops the business thread first, then runs the shutdown preparation.
        _businessThread.stopThread();
        
        prepareApplicationForShutdown();
    }
    
    protected String getErrorCodeHash(Throwable e)
    {
        StringBuilder hbuilder = new StringBuilder("1");

        StackTraceElement[] stackTrace = e.getStackTrace();
        int len = stackTrace.length < 2 ? stackTrace.length : 2;
        if (len > 0)
        {
            // Clears the "1" default before the frame line numbers are appended.
            hbuilder.setLength(0);
            hbuilder.append(stackTrace[0].getLineNumber());
            for (int idx = 1; idx < len; ++idx)
            {
                hbuilder.append('.');
                hbuilder.append(stackTrace[idx].getLineNumber());
            }
        }
        return hbuilder.toString();
    }
    
    final public void recordError(Throwable e)
    {
        // Settings may be null if the subclass has not assigned them; the crash code is then
        // skipped, but the logcat dump still runs.
        if (_settings != null)
            _settings.setValue("RSLCrashed", getErrorCodeHash(e), ISettings.SettingType.CONFIG);

        recordLogcat(5);
    }

    /**
     * Dumps logcat with timestamps and keeps every line from the first one stamped within the last
     * minutesToDisplay minutes through to the end. It then drops repeated messages, appends filter
     * summaries and writes the result to the logger.
     */
    final public void recordLogcat(int minutesToDisplay)
    {
        try 
        {
        	String command = "logcat -d -v time";

        	String[] tagsToSearch = generateTags(minutesToDisplay);

            // Filter log entries from Logcat based on date-time tags
            Process process = Runtime.getRuntime().exec(command);
			
			BufferedReader bufferedReader = new BufferedReader(
			new InputStreamReader(process.getInputStream()));

            List<String> logList = new ArrayList<String>(100);

			String line = null;
			String lastLine = null;
			
			boolean tagFound = false;
			while((line = bufferedReader.readLine()) != null) 
			{
                // Once any line matches a tag, every following line is kept, because tag matching
                // stops after the first hit.
                if (!tagFound)
                {
    			    for (String tag : tagsToSearch)
    			    {
    			        if (line.startsWith(tag))
    			        {
                            tagFound = true;
    			            break;
    			        }
    			    }

    			    if (tagFound)
    			        logList.add(line);
                }
                else
                {
                    logList.add(line);
                }

                // Remembered so that the newest available line can still be logged when nothing
                // falls inside the time window.
                lastLine = line;
            }

			String report = "";
    	
    		StringBuilder builder = new StringBuilder();
    		builder.append("\n");

            // The -d dump has been read to its end at this point, so the process is destroyed
            // before filtering.
            process.destroy();


            // isSpam counts each line as it goes, so the per-message totals that getSpamLines
            // reads are complete only after this loop.
            for(String message : logList)
			{
				if (!isSpam(message))
				{
					builder.append(message+"\n");
				}
			}

			for(String message : getSpamLines())
				builder.append(message+"\n");

            if (tagFound)
            {
                report = builder.toString();

    			Logger.verbose( "SystemLog", report );
            }
            else if (lastLine != null)
            {
            	// No line fell inside the window, so only the newest line is logged, followed by a
            	// notice naming the window size.
            	report = lastLine;
    			Logger.verbose( "SystemLog", report );
    			report = "No System Log within the last " + minutesToDisplay + " minutes.";
    			Logger.verbose( "SystemLog", report );
            }
            else
            {
            	report = "No System Log output.";
            	Logger.verbose( "SystemLog", report );
            }
        }
        catch (IOException ioe) 
        {
        	Logger.warning("SystemLog", ioe);
        }
        catch (Exception e)
        {
        	Logger.error("SystemLog", e);
        }

        // Reset so the next dump starts its duplicate counts from zero.
        _spamMap = null;
    }

    /**
     * Returns minutesToDisplay + 1 prefixes, from the current minute back to minutesToDisplay
     * minutes ago. For example, 5 yields six tags: the current minute and the five before it.
     */
    private String[] generateTags(int minutesToDisplay)
    {
        HDateTime dateTime = new HDateTime();
        String[] result = new String[minutesToDisplay + 1];
        for (int idx = 0; idx <= minutesToDisplay; ++idx)
        {
            // Time format matches the Logcat line prefix so lines can be matched by it
            result[idx] = HDateTime.TimeFormat_MMDD_HHMM.format(dateTime);
            dateTime = dateTime.add(Calendar.MINUTE, -1);
        }

        return result;
    }

    /**
     * Counts occurrences of the text after the timestamp, so the same message logged at different
     * times shares one key. It returns true from the third occurrence on, since MAX_LOG_MESSAGES
     * is 2. A null line, or one of 19 characters or fewer, is never spam.
     */
    final protected boolean isSpam(String line)
    {
        if(_spamMap==null)
			_spamMap = new HashMap<String,Integer>();

        // Skip the date-time prefix of the log line
        String spamSection = line != null && line.length() > 19 ? line.substring(18) : null;
        boolean result = false;
        if(spamSection!=null)
        {
        	Integer count = _spamMap.get(spamSection);
        	if(count==null)
        		count = 1;
        	else
        		++count;
        	_spamMap.put(spamSection, count);

        	if(count>MAX_LOG_MESSAGES)
				result = true;
        }
        return result;
    }

    /**
     * Produces one summary per message seen more than MAX_LOG_MESSAGES times, counting only the
     * dropped copies. For example, a message seen five times gives "Filtered x3: " followed by the
     * message text.
     */
    private List<String> getSpamLines()
	{
        List <String>result = new ArrayList<String>();
        if(_spamMap==null)
			return result;

        Set<Map.Entry<String,Integer>> set = _spamMap.entrySet();

        for(Map.Entry<String,Integer> entry : set)
        {
        	Integer count = entry.getValue();
			if(count!=null && count > MAX_LOG_MESSAGES)
				result.add("Filtered x"+(count-MAX_LOG_MESSAGES)+": "+entry.getKey());
        }
        return result;

	}

    public void enableStrictMode()
    {
    }

    @Override
    public void checkIfDBIOisAllowed()
    {
    }

    /**
     * canLock and locked are plain flags that nothing in this class reads, so their meaning is
     * left to callers.
     */
    final public void canLock(boolean canLock)
    {
        _canLock = canLock;
    }

    final public boolean getCanLock()
    {
        return _canLock;
    }

    final public void setLocked(boolean locked)
    {
        _locked = locked;
    }

    final public boolean isLocked()
    {
        return _locked;
    }

    @Override
    public ISettings getSettings()
    {
        return _settings;
    }

    /**
     * Schedules the startup class to relaunch delayInMillis from now with the given extras, then
     * prepares the current process for shutdown. A null extras map adds nothing.
     */
    @Override
    public void restartApplication(long delayInMillis, Map<String, String> extras)
    {
        Intent intent = new Intent(this, getStartupClass());
        // NEW_TASK is required to start an activity from a non-activity Context such as the
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (extras != null) {
            for (Map.Entry<String, String> mapEntry : extras.entrySet()) {
                intent.putExtra( mapEntry.getKey(), mapEntry.getValue());
           }
        }

        // Android M and up get FLAG_IMMUTABLE; older versions use FLAG_CANCEL_CURRENT.
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android M or higher
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake a sleeping device, so the relaunch fires at the set wall-clock
        // time or when the device next wakes.
        manager.setExact(AlarmManager.RTC, System.currentTimeMillis() + delayInMillis, pendingIntent);

        prepareApplicationForShutdown();
    }

    /**
     * Wipe the application data directory
     */
    protected void wipeInternalApplicationData()
    {
        // The cache directory's parent is the app's private data directory, and each entry in it,
        // file or folder, is deleted.
        File x = new File(this.getCacheDir().getParent());
        if (x.exists())
        {
            File[] files = x.listFiles();
            for (File fileOrFolder : files)
                FileUtils.deleteFileOrDirectory(fileOrFolder);
        }
    }

    public abstract void broadCastCheckIn();

    public abstract void startBusinessThread();

    /**
     * systemApi is not used; the password comes only from the credentials object.
     */
    protected final String getDBPassword(ISystemAPI systemApi, IUserCredentials password) {
        return password.getDBpassword();
    }


    /**
     * Null unless a subclass assigns it, in which case each check-in method below does nothing.
     */
    protected ICheckInHelperAPI _checkInHelper;
    
    @Override
    final public void cancelCheckInService() {
        if (_checkInHelper != null)
            _checkInHelper.cancel();
    }

    @Override
    final public void setLastCheckIn(long lastCheckInMillis) {
        if (_checkInHelper != null)
            _checkInHelper.setLastCheckIn(lastCheckInMillis);
    }

    @Override
    final public void startCheckInService(String serverCode, long lastCheckInMillis, int checkInIntervalHours) {
        if (_checkInHelper != null)
            _checkInHelper.startCheckInService(serverCode, lastCheckInMillis, checkInIntervalHours);
    }

    
	/**
	 * Assigned by subclasses. getSettings and recordError read it and may see null before that
	 * happens.
	 */
	protected ISettings _settings; 
	   
    public abstract IHCHBBroadcastReceiverHandler getBroadcastReceiverHandler(String action, Context context,
                                                                             Intent intent);
}
