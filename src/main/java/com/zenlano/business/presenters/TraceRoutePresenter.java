/*
 * Runs a trace route for a user-chosen target. The constructor builds the list of target
 * suggestions, onCreated hands them to the view, and text edits keep _url in step with the chosen
 * target. Pressing trace checks that ping is available and resolves the target's IP address. It
 * then starts a worker thread that pings once per hop number and appends one line per hop to the
 * shared _output buffer, which showProgress pushes to the output field. The volatile _running flag
 * is shared between that thread and the cancel and back handlers, which clear it so the loop stops
 * before its next hop.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.PingResult;

import java.util.ArrayList;
import java.util.List;

public class TraceRoutePresenter extends BasePresenter
{
    /**
     * The hop loop runs only while the hop number is below this, so at most hops 1 through 29 are
     * tried.
     */
    private static final int MAX_HOPS = 30;
    /**
     * Written in place of an address when a hop reports no TTL-expired address.
     */
    private static final String NO_RESPONSE_IP = "";

    private Thread _traceRouteThread = null;
    /**
     * Replaced in the constructor by the first list entry, then by every edit of the TRACE_URL
     * field.
     */
    private String _url = "trace-target.example";
    private int _currentHop;
    private String _ipAddress = null;
    private List<String> _urlList = new ArrayList<String>();
    private StringBuilder _output = null;
    /**
     * Volatile because the worker thread reads it before each hop while the UI side clears it on
     * cancel or abort.
     */
    private volatile boolean _running = false;

    public TraceRoutePresenter(String[] urls)
    {
        _output = new StringBuilder();

        if (urls != null)
        {
            for (String url : urls)
            {
                if (!Utilities.isNullOrEmpty(url))
                {
                    _urlList.add(url);
                }
            }
        }

        // Defaults are appended after the caller's entries, so a caller's first non-empty URL
        // becomes the initial target; with null or all-empty input the first default is used.
        _urlList.add("trace-target.example");
        _urlList.add("yahoo.com");
        _urlList.add("google.com");

        _url = _urlList.get(0);
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Caps the target field at 512 characters before the suggestion list is shown.
        _view.setMaxLength(TRACE_URL, 512);
        _view.setComboBoxSuggestions(TRACE_URL, _urlList, 0, null);
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case TRACE_BUTTON:
                handleTrace();
                return true;
            case TRACE_CANCEL:
                onCancel();
                return true;
            default:
                return super.onButtonPressed(buttonId);
        }
    }

    @Override
    public boolean onTextEditChanged(int fieldId, String newValue)
    {
        switch (fieldId)
        {
            case TRACE_URL:
                _url = newValue;
                return true;
            default:
                return super.onTextEditChanged(fieldId, newValue);
        }
    }

    private void onCancel()
    {
        // Clearing the flag only stops the loop between hops; a hop already pinging finishes and
        // may still append its line after the cancel notice.
        _running = false;
        _output.append("\nTrace route cancelled by user.\n");
        showProgress();
    }

    @Override
    public void onBackRequested()
    {
        // With no trace running the view closes at once; otherwise the user chooses, and choosing
        // continue leaves the view open with the trace still running.
        if (!_running)
        {
            _view.close();
            return;
        }

        LibraryResourceString result =
                _view.showMessageBox(
                        "A Trace Route is running.  Do you wish to let it continue or abort?",
                        new LibraryResourceString[]{LibraryResourceString.ACTION_ABORT, LibraryResourceString.ACTION_CONTINUE},
                        IBaseView.IconType.QUESTION);

        if (result == LibraryResourceString.ACTION_ABORT)
        {
            //user wants to abort Trace
            onCancel();
            _view.close();
        }
    }

    private void handleTrace()
    {
        // A fresh buffer per trace drops earlier output before the availability and address
        // checks, whose failures return without starting a thread.
        _output = new StringBuilder();

        Logger.verbose("Net", "Trace Route - Testing Ping...");
        if (!_system.Network().canPing())
        {
            Logger.info("Net", "Ping command unavailable");
            _view.showMessageBox("Trace Route capability is not available on this device.");
            return;
        }

        Logger.verbose("Net", "Trace Route - Able to Ping = true.");

        // A null address, from a failed resolving ping, stops here before the controls are
        // disabled.
        _ipAddress = lookupIPAddress(_url);
        if (_ipAddress == null)
        {
            _view.showMessageBox("Unable to resolve address " + _url);
            return;
        }

        _output.append(String.format("Starting trace route: %s (%s) ...\n\n", _url, _ipAddress));
        showProgress();
        enableControls(false);

        _traceRouteThread = new Thread("TraceRoute Thread")
        {
            public void run()
            {
                try
                {
                    _currentHop = 1;
                    // Each pass pings one hop; handleHop sets _currentHop to MAX_HOPS when the
                    // target answers, so the increment pushes it past the limit and the loop ends.
                    while (_running && _currentHop < MAX_HOPS)
                    {
                        handleHop();
                        _currentHop++;
                    }
                }
                catch (Exception ex)
                {
                    Logger.error("Net", ex);
                }

                // Reached on normal end, cancel or exception, so the flag and controls are
                // restored in every case.
                _running = false;
                Logger.verbose("Net", "Trace Route Complete.");

                enableControls(true);
            }
        };

        // Set before start so the loop's first check already sees true; if it were set only after
        // start, the thread could exit without tracing.
        _running = true;
        Logger.verbose("Net", "Trace Route Running...");
        _traceRouteThread.start();


    }

    /**
     * Trace and URL controls follow value while cancel takes the opposite, so cancel is enabled
     * only during a trace.
     */
    private void enableControls(boolean value)
    {
        _view.setEnabled(TRACE_BUTTON, value);
        _view.setEnabled(TRACE_URL, value);
        _view.setEnabled(TRACE_CANCEL, !value);
    }


    private static String lookupIPAddress(String url)
    {
        Logger.verbose("Net", "Trace Route - Looking up IP Address...");
        PingResult pingResult = _system.Network().ping(url, 1, 3, 1);
        if (pingResult.isSuccessful())
        {
            Logger.verbose("Net", "Trace Route - IP Address retrieved.");
            return pingResult.getIPAddress();
        }
        Logger.verbose("Net", "Trace Route - Unable to retrieve IP Address.");
        return null;
    }

    /**
     * Returns 0 when the ping fails, which handleHop treats as no time to show.
     */
    private static double getPingTime(String ipAddress)
    {
        Logger.verbose("Net", "Trace Route - Getting Ping Time...");
        PingResult pingResult = _system.Network().ping(ipAddress, 3, 3, 0);
        if (pingResult.isSuccessful())
        {
            Logger.verbose("Net", "Trace Route - Ping Time Retrieved.");
            return pingResult.getAvgRTT();
        }
        Logger.verbose("Net", "Trace Route - Unable to retrieve ping time.");
        return 0;
    }

    private void handleHop()
    {
        // The current hop number is passed as the last ping argument; the result's loss percent
        // decides which line format follows.
        PingResult result = _system.Network().ping(_ipAddress, 3, 2, _currentHop);

        StringBuilder message = new StringBuilder();
        message.append(_currentHop).append("  -  ");

        // Double.MIN_VALUE is the smallest positive double, so the later time > MIN_VALUE test
        // fails for this start value and for the 0 a failed getPingTime returns, and passes for
        // any measured time such as 12.34, shown as [12.3ms].
        double time = Double.MIN_VALUE;

        if (result.getTTLExpiredAddress() != null)
        {
            time = getPingTime(result.getTTLExpiredAddress());
        }

        // Full loss prints only the reporting address, partial loss adds the percent (hop 4 at 33%
        // prints its address then "(33% packet loss)"), and zero loss means the target itself
        // answered.
        if (result.getPercentPacketLoss() == 100)
        {
            message.append(result.getTTLExpiredAddress() != null ? result.getTTLExpiredAddress() : NO_RESPONSE_IP);
        }
        else if (result.getPercentPacketLoss() > 0)
        {
            message.append(result.getTTLExpiredAddress() != null ? result.getTTLExpiredAddress() : NO_RESPONSE_IP).append(" (").append(result.getPercentPacketLoss()).append("% packet loss)");
        }
        else if (result.getPercentPacketLoss() == 0)
        {
            message.append(_ipAddress);
            // Ends the trace after this hop.
            _currentHop = MAX_HOPS;
        }
        if (time > Double.MIN_VALUE)
        {
            message.append(String.format("  [%.1fms]", time));
        }

        if (result.getPercentPacketLoss() == 0)
        {
            message.append(" ** Success **");
        }

        _output.append(message.toString()).append('\n');

        showProgress();
    }

    private void showProgress()
    {
        // Pushes the whole buffer each time, so the field shows the full trace so far.
        _view.setText(TRACE_OUTPUT, _output.toString());
    }

    /**
     * Field and button ids shared by the view callbacks and the setEnabled and setText calls.
     */
    public static final int TRACE_URL = 1;
    public static final int TRACE_BUTTON = 2;
    public static final int TRACE_OUTPUT = 3;
    public static final int TRACE_CANCEL = 4;
}
