package com.zenlano.core;

import com.zenlano.interfaces.ISettings;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

/** An error is recorded in the settings as the last one, and the settings log while they hold their own
 *  lock (RslSettings): an error logged during a sync's settings write must not deadlock the two. */
public class LoggerInstanceTest
{
    private static void await(CountDownLatch latch)
    {
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The timeout turns a deadlock into a failed test instead of a hung build.
     */
    @Test(timeout = 10000)
    public void anErrorLoggedWhileTheSettingsLogDoesNotDeadlock() throws Exception
    {
        final CountDownLatch errorInLog = new CountDownLatch(1);
        final CountDownLatch settingsHeld = new CountDownLatch(1);
        final LoggerInstance log = new LoggerInstance()
        {
            @Override
            protected void logDebuggerError(String tag, String msg)
            {
                // error() holds the log's lock here; the sync's thread meanwhile takes the settings' lock
                errorInLog.countDown();
                // The log's lock stays held until the sync thread holds the settings' lock, so
                // both locks are taken at once: the window where a deadlock would happen.
                await(settingsHeld);
            }

            @Override
            protected void logDebuggerVerbose(String tag, String msg) { }

            @Override
            protected void logDebuggerWarning(String tag, String msg) { }

            @Override
            protected void logDebuggerWTF(String tag, String msg) { }

            @Override
            protected void logDebuggerInfo(String tag, String msg) { }
        };
        log.setDebug(true);
        // A temporary directory keeps the log files out of any real folder.
        log.setLogDir(java.nio.file.Files.createTempDirectory("log").toString());
        final Object settingsLock = new Object();
        // Every settings call takes settingsLock, as the real settings take their own lock, and
        // returns null.
        log.setSettings((ISettings) Proxy.newProxyInstance(ISettings.class.getClassLoader(), new Class<?>[] { ISettings.class },
                (proxy, method, args) -> {
                    synchronized (settingsLock)
                    {
                        return null;
                    }
                }));
        // Takes the settings' lock first and then logs, the reverse of error(). If error() kept
        // the log's lock while writing to the settings, neither thread could go on.
        Thread sync = new Thread(() -> {
            await(errorInLog);
            synchronized (settingsLock)
            {
                settingsHeld.countDown();
                log.info("Settings", "saved");
            }
        });
        // A daemon thread left deadlocked does not keep the JVM running after the timeout.
        sync.setDaemon(true);
        sync.start();
        log.error("Sync", "failed");
        sync.join();
    }
}
