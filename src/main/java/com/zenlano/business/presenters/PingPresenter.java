/*
 * Lets the user ping a host picked from suggestions or typed in, and shows the command output. The
 * suggestion list holds the caller's non-empty URLs followed by three fixed hosts. The button runs
 * four pings against the current text behind a work-in-progress indicator, then prints stdout
 * followed by stderr.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.CommandResult;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.PingResult;

import java.util.ArrayList;
import java.util.List;

public class PingPresenter extends BasePresenter
{
    public static final int PING_URL = 1;
    public static final int PING_BUTTON = 2;
    public static final int PING_OUTPUT = 3;

    private static final int NUM_PINGS = 4;

    private final List<String> _urlList;
    private String _url;

    public PingPresenter(String[] urls)
    {
        _urlList = new ArrayList<String>();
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

        // The fixed hosts are added after the caller's, so a caller URL, when given, becomes the
        // default.
        _urlList.add("vendor.example");
        _urlList.add("yahoo.com");
        _urlList.add("google.com");

        // The fixed entries guarantee that index 0 exists even when urls is null or empty.
        _url = _urlList.get(0);
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        _view.setMaxLength(PING_URL, 512);
        _view.setComboBoxSuggestions(PING_URL, _urlList, 0, null);
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case PING_BUTTON:
                handlePing(NUM_PINGS);
                break;
            default:
                return super.onButtonPressed(buttonId);
        }
        return true;
    }

    private void handlePing(int numOfPings)
    {
        _view.setText(PING_OUTPUT, "");
        enableControls(false);
        _view.startWorkInProgress("Pinging " + _url);
        // The result comes back from this call, so the indicator and the disabled controls cover
        // the whole ping.
        PingResult result = _system.Network().ping(_url, numOfPings, 3, 0);
        _view.finishWorkInProgress();
        enableControls(true);

        StringBuilder builder = new StringBuilder();
        CommandResult cmdResult = result.getCommandResult();
        // Either stream may be null; stdout goes first, so any error text follows the normal
        // output.
        if (cmdResult._stdout != null)
            builder.append(cmdResult._stdout);
        if (cmdResult._stderr != null)
            builder.append(cmdResult._stderr);

        _view.setText(PING_OUTPUT, builder.toString());
    }

    private void enableControls(boolean enabled)
    {
        _view.setEnabled(PING_BUTTON, enabled);
        _view.setEnabled(PING_URL, enabled);
    }

    @Override
    public boolean onTextEditChanged(int viewId, String text)
    {
        boolean consumed = true;
        switch (viewId)
        {
            case PING_URL:
                // Keeps _url in step with the edit so the next ping uses the latest text; other
                // view ids are reported as not consumed.
                _url = text;
                break;
            default:
                consumed = false;
        }
        return consumed;
    }
}
