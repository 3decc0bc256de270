package com.zenlano.android.ui.base;

import android.os.Bundle;
import android.view.View;

import com.zenlano.android.ui.controls.HWebViewNavigator;
import com.zenlano.business.WebBasePresenter;
import com.zenlano.core.HPresenterRunnable;
import com.zenlano.interfaces.IWebPresenter;
import com.zenlano.interfaces.IWebView;

/**
 * The HTML report view: the HWebView inside the HWebViewNavigator (presenter key
 * WebBasePresenter.WEBVIEWNAVIGATOR_ID) and its web presenter are joined, so that the presenter
 * renders pages into the web view and links tapped there go back to the presenter.
 *
 * The search bar (text box, close, previous and next; keys SEARCHBOX_*) starts hidden. The search
 * key asks the presenter to open it; the presenter then shows it and searches as the text
 * changes.
 */
public abstract class WebBaseView extends BaseView
{
    /**
     * The search bar controls, hidden in onSetup until the presenter shows them.
     */
    private static final int[] SEARCH_CONTROLS = { WebBasePresenter.SEARCHBOX_ID, WebBasePresenter.SEARCHBOXCANCEL_ID,
            WebBasePresenter.SEARCHBOXPREV_ID, WebBasePresenter.SEARCHBOXNEXT_ID };

    @Override
    protected void onSetup(final Bundle savedInstanceState)
    {
        super.onSetup(savedInstanceState);

        // Without a presenter the view is already finishing
        if (!(_presenter instanceof IWebPresenter))
            return;

        final IWebPresenter presenter = (IWebPresenter) _presenter;
        // A layout without the navigator leaves the presenter and the web view unjoined.
        final HWebViewNavigator navigator = getControl(WebBasePresenter.WEBVIEWNAVIGATOR_ID, HWebViewNavigator.class);
        if (navigator != null)
        {
            final IWebView webView = navigator.getWebView();
            // Joined both ways: link taps reach the presenter, and the presenter renders into this
            // web view.
            webView.setPresenter(presenter);
            presenter.setWebView(webView);
        }

        // Controls missing from the layout are skipped.
        for (int searchControl : SEARCH_CONTROLS)
        {
            final View control = getControl(searchControl, View.class);
            if (control != null)
                control.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSearchRequested()
    {
        // While processing, the key is dropped, not queued; false tells the platform that no
        // search was started.
        if (!(_presenter instanceof IWebPresenter) || isProcessing())
            return false;

        // showSearch runs on the business thread, like the other presenter calls.
        ThreadLock.postToBusiness(new HPresenterRunnable(this, _presenter)
        {
            @Override
            public void runThis()
            {
                ((IWebPresenter) _presenter).showSearch();
            }
        });
        return true;
    }
}
