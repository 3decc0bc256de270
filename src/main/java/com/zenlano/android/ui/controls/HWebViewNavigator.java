/*
 * A RelativeLayout that inflates a layout holding an HWebView and previous and home buttons,
 * registers itself as the web view's navigator, and turns button clicks into goBack and goHome
 * calls on the web view. Both buttons start hidden until setNavigationButtonsVisible is called.
 * With default history tracking on, each button click refreshes the buttons from canGoBack. close
 * removes the web view later on the UI thread, and clicks after that are ignored.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IWebView;
import com.zenlano.interfaces.IWebViewNavigator;

public class HWebViewNavigator extends RelativeLayout implements IWebViewNavigator, View.OnClickListener
{

	private boolean			_useDefaultHistoryTracking = false;

    private HWebView			_webview = null;
	private HButton			_btnPrev = null;
	private HButton			_btnHome = null;

    public HWebViewNavigator(Context context)
    {
        super(context);
        constructionHelper(null);
    }

    public HWebViewNavigator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    public HWebViewNavigator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructionHelper(attrs);
    }

    private void constructionHelper(AttributeSet attrs)
    {
        if(attrs != null)
        {
            applyAttributes(attrs);
        }
        commonConstructor();
    }

    private void applyAttributes(AttributeSet attrs)
    {

    }

    private void commonConstructor()
	{        
		// The inflated layout must contain an HWebView with id ctlWebView and HButtons with ids
		// btnHome and btnPrevious, or the casts and calls below fail.
		inflate(getContext(), R.layout.webview_navigator, this);
		setBackgroundColor(Color.WHITE);
		_webview = (HWebView) findViewById(R.id.ctlWebView);
		_webview.setWebNavigator(this);
		
		_btnHome =  (HButton) findViewById(R.id.btnHome);
		_btnHome.setBackgroundColor(Color.TRANSPARENT);
		_btnHome.loadBitmap("arrow_goto.png");
		_btnHome.setOnClickListener(this);
		// GONE takes no space, so neither button is shown until setNavigationButtonsVisible runs.
		_btnHome.setVisibility(View.GONE);
		
		_btnPrev =  (HButton) findViewById(R.id.btnPrevious);
		_btnPrev.setBackgroundColor(Color.TRANSPARENT);
		_btnPrev.loadBitmap("arrow_goback.png");
		_btnPrev.setOnClickListener(this);
		_btnPrev.setVisibility(View.GONE);
	}

	/**
	 * The web view copies this flag during construction, while it is still false, so changing it
	 * here affects only the button refresh after navigation.
	 */
	public void setUseDefaultHistoryTracking(boolean enable)
	{
		_useDefaultHistoryTracking = enable;
	}

	public boolean getUseDefaultHistoryTracking() {
		return _useDefaultHistoryTracking;
	}

    public IWebView getWebView()
    {
        return _webview;
    }
	
	/**
	 * Previous always becomes visible. Home is shown or made INVISIBLE, which keeps its space in
	 * the layout.
	 */
	public void setNavigationButtonsVisible(boolean enable)
	{
		_btnPrev.setVisibility(View.VISIBLE);

		if(enable)
			_btnHome.setVisibility(View.VISIBLE);
		else
			_btnHome.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v)
	{

		// A null web view, as after close, makes clicks do nothing; an id that belongs to neither
		// button throws UnsupportedValueException.
		if(v != null && _webview != null)
		{
			int id = v.getId();
			if(id == _btnPrev.getId())
				onGoBack();

			else if(id == _btnHome.getId())
				onGoHome();

			else
				throw new UnsupportedValueException(String.format("onClick for View ID = %d is not implemented", id));
		}
	}

	private void onGoHome()
	{
		_webview.goHome();

		// Only with default history tracking are the buttons refreshed here, with home shown only
		// if history remains to go back to.
		if(_useDefaultHistoryTracking)
		{
			boolean goBack = _webview.canGoBack();
			setNavigationButtonsVisible(goBack);
		}
	}

	private void onGoBack()
	{
		_webview.goBack();

		if(_useDefaultHistoryTracking)
		{
			boolean goBack = _webview.canGoBack();
			setNavigationButtonsVisible(goBack);
		}
	}
    public void close()
   {
        // The removal is posted, so the web view is still attached, and still usable, until the
        // queued runnable runs.
        post(new Runnable()
        {
            public void run()
            {
                if(_webview != null)
                {
                    ViewGroup vg = (ViewGroup) _webview.getParent();
                    vg.removeView(_webview);
                    _webview = null;
                }
            }
        });
    }
}
