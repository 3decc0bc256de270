/*
 * A WebView that sends link clicks, back and home navigation and page-finished events to an
 * IWebPresenter on the application's business thread, and that takes rendering, settings and find
 * calls from any thread by posting them to the UI thread through BaseApplication. The history mode
 * sets up the wiring. With default tracking off, setEnableDefaultHistoryTracking turns off caching
 * and installs HWebViewClient, whose callbacks call onLink, goToAnchor and the presenter. With it
 * on, the WebView's own history handles goBack and goHome. JavaScript runs only while default
 * tracking is off, and every posted UI callback checks the _destroyed flag first.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.core.FileUtils;
import com.zenlano.core.HSynchronousUIRunnableWithResult;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.IJavaScriptInterface;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IWebPresenter;
import com.zenlano.interfaces.IWebView;
import com.zenlano.interfaces.JavaScriptInterfaceBase;

import java.io.IOException;
import java.lang.reflect.Method;

public class HWebView extends WebView implements IWebView, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener
{
	private final static String MIMETYPE = "text/html";
	private final static String ENCODING = "UTF-8";
	private final static String ANDROID_ASSET = "file:///android_asset/";
    private final static int API_ICS = 15; // Android-SDK 4.0 (Ice Cream Sandwich)
    private final static int API_JELLYBEAN = 16; // Android-SDK 4.1 (Jelly Bean)
	

    /**
     * Scroll position stored as a fraction of the content height, from
     * getCurrentScrollPositionPercentageOnPage; it is applied again after the next page renders.
     */
    private float             _scrollPosition          = 0;
	/**
	 * Defaults to presenter-driven history, with no cache and HWebViewClient installed once init
	 * runs.
	 */
	private boolean             _enableDefaultHistoryTracking = false;
	private boolean             _enableJavaScript       = false;
	private boolean             _enableZoom             = true;
    private boolean             _enableURIScheme        = false;
    private HWebViewClient      _webViewClient          = null;
    private HWebViewNavigator   _webnavigator           = null;
    /**
     * Holds -1 until setFontSize is called.
     */
    private int                 _fontSize               = -1;
    /**
     * Created the first time JavaScript is actually enabled and reused after that, so at most one
     * instance is set through setEnableJavaScript.
     */
    private HCHBWebChromeClient _webChromeClient        = null;
	
	private IWebPresenter		_presenter				= null;
	private BaseApplication 	_app					= null;
    /**
     * While true, scroll changes are not passed on to the superclass.
     */
    private boolean             _closing                = false;

    /**
     * Anchor for the page being loaded; goToAnchor reads it when HWebViewClient reports that the
     * page has finished.
     */
    private String              _anchorID               = null;
    private boolean             _destroyed              = false;

    public HWebView(Context context)
	{
		super(context);
        constructionHelper(null);
	}

    public HWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    public HWebView(Context context, AttributeSet attrs, int defStyle)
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
        commonConstruction();
    }

    private void applyAttributes(AttributeSet attrs)
    {

    }

    private void commonConstruction()
    {

        // The view's context must be an Activity whose Application is a BaseApplication; any other
        // context makes this cast throw ClassCastException.
        _app = (BaseApplication) ((Activity) this.getContext()).getApplication();
        
        setOnCreateContextMenuListener(this);
    }


    /**
     * Applies the zoom and history fields to the settings. The history step also sets the cache
     * mode, installs the web client when needed and applies JavaScript again, so one init call
     * sets up all of these.
     */
    public void init()
    {
        setEnableZooming(_enableZoom);
        setEnableDefaultHistoryTracking(_enableDefaultHistoryTracking);
    }

    @Override
    public void destroy()
    {
        // The flag is set before the superclass teardown, so UI runnables already queued see it
        // and do nothing.
        _destroyed = true;
        super.destroy();
    }

    /**
     * Set once destroy() has been called. Callbacks posted to the UI thread check this
     * flag so they do nothing once the view is gone.
     */
    protected boolean isDestroyed()
    {
        if(_destroyed)
            Logger.verbose("WEB","HWebView accessed after being destroyed");

        return _destroyed;
    }

	public void setFontSize(int pixels)
	{
		_fontSize = pixels;
		getSettings().setDefaultFontSize(_fontSize);
	}

	/**
	 * JavaScript is turned on only when it is requested and default history tracking is off;
	 * otherwise it is forced off. The requested value stays in _enableJavaScript, so a later
	 * change of history mode applies it again. Null settings are only logged.
	 */
	public void setEnableJavaScript(boolean enable)
	{
		_enableJavaScript = enable;
		final WebSettings settings = this.getSettings();
        if(settings == null)
            Logger.warning(this.getClass().getSimpleName(), "Why is WebView.getSettings() is null? " +
                    "once the control has been created WebView.getSettings() should never return null.");
		if(_enableJavaScript && ! _enableDefaultHistoryTracking)
        {
            if(settings != null)
                settings.setJavaScriptEnabled(true);

            if(_webChromeClient == null)
            {
                _webChromeClient = new HCHBWebChromeClient();
                this.setWebChromeClient(_webChromeClient);
            }
        }
		else
		{
            if(settings != null)
                settings.setJavaScriptEnabled(false);
		}
	}
	
	
	public void setEnableZooming(boolean enable)
	{
		_enableZoom = enable;
		final WebSettings  settings = getSettings();
		// Pinch zoom support and the built-in zoom controls both follow the same flag.
		settings.setSupportZoom(enable);
		settings.setBuiltInZoomControls(enable);
	}
	
	/**
	 * The navigator must not be null. Its history flag is copied once here, so a later change on
	 * the navigator does not reach this view.
	 */
	public void setWebNavigator(final HWebViewNavigator navigator)
	{
			_webnavigator = navigator;
			setEnableDefaultHistoryTracking(_webnavigator.getUseDefaultHistoryTracking());
	}
    private void setEnableDefaultHistoryTracking(boolean enable)
    {
        _enableDefaultHistoryTracking = enable;

        if(_enableDefaultHistoryTracking)
        {
            // if the web navigator wants to enable Android default history then just
            // use the default cache
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // If we are not using the default history, add the link back to the java code
            // so it can track history
            _webViewClient = new HWebViewClient(this);
            // Each call installs a new client that holds a reference back to this view for URL
            // handling.
            setWebViewClient(_webViewClient);
        }

        // Must come after the mode is stored, because setEnableJavaScript reads
        // _enableDefaultHistoryTracking to decide whether JavaScript may run.
        setEnableJavaScript(_enableJavaScript);
    }

	/**
	 * Read any asset file located: src/main/assets/subPath
	 * @param subPath Just the leaf file name or more typically a relative path from
	 *                  src/main/assets/subPath
	 * @return The file contents (as a string), or null if it could not be read
	 */
	public String loadStyleFromAssets(String subPath) {
        try
        {
            // The asset stream is read whole into a string; an IOException is logged and the
            // method returns null.
            return FileUtils.readFile(getContext().getResources().getAssets().open(subPath));
        }
        catch (IOException e)
            {
                Logger.error(HWebView.class.getSimpleName(), e);
            }
        return null;
	}
	
	@Override
	public void goBack()
	{
		// In presenter mode the presenter handles back on the business thread. With default
		// tracking on, or with no presenter set, the WebView's own history is used.
		if(! _enableDefaultHistoryTracking && _presenter != null)
        {
            _app.postBusiness(new Runnable(){
                @Override
                public void run()
                {
                    _presenter.goBack();
                }
            });
        }
		else
			super.goBack();
	}

    /**
     * Scrolls to the pending anchor by setting window.location.hash through JavaScript,
     * turning JavaScript on until the script has run if it is off.
     */
    public void goToAnchor()
    {
        if(Utilities.isNullOrEmpty(_anchorID))
            return;

        // JavaScript is switched on only for this script and restored to its previous state once
        // the script has run, as the script runs after this call returns.
        final boolean needReset = !_enableJavaScript;

        if(needReset)
            setEnableJavaScript(true);
        // Escape the anchor so it cannot break out of the JavaScript string literal
        String escapedAnchor = _anchorID.replace("\\", "\\\\").replace("'", "\\'");
        // The string can be read only after JavaScript is turned back on, so it is escaped first.
        // For example, the anchor a'b becomes window.location.hash='#a\'b'.
        evaluateJavascript(String.format("window.location.hash='#%s'", escapedAnchor), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value)
            {
                if(needReset)
                    setEnableJavaScript(false);
            }
        });
    }

	public void goHome()
	{
		// In presenter mode the presenter handles home; otherwise the view steps back to the first
		// history entry.
		if(! _enableDefaultHistoryTracking && _presenter != null)
            goHomePostToBusiness();

		else
		{
			final WebBackForwardList list = copyBackForwardList();			
			final int pos = list.getCurrentIndex();
			// At current index 3 this calls goBackOrForward(-3) and lands on entry 0; at index 0
			// nothing happens.
			if(pos > 0)
				super.goBackOrForward(pos * -1);
		}
	}

	
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		return false;
	}

    /**
     * Relative references in the HTML resolve against the app's asset folder; the anchor is stored
     * so goToAnchor can scroll to it once the page finishes.
     */
    public void RenderHtml(String htmlString, String anchorID)
	{
        _anchorID = anchorID;
		loadDataWithBaseURL(ANDROID_ASSET, htmlString, MIMETYPE, ENCODING, "");
	}
	
	public void RenderUrl(String url, String anchorID)
	{
        _anchorID = anchorID;
		loadUrl(url);
	}
	
	/**
	 * The page's JavaScript interface is registered only while JavaScript is already on in the
	 * settings; a null interface or interface object skips the registration.
	 */
	public void setWebProperties(IHtmlPage pageData)
	{
		if(getSettings().getJavaScriptEnabled())
		{
			final IJavaScriptInterface ijsi = pageData.getJavaScriptInterface();
			if(ijsi != null)
			{
				final JavaScriptInterfaceBase jsBase = ijsi.getJavaScriptInterfaceObject();
				if(jsBase != null)
					addJavascriptInterface(jsBase, ijsi.getJavaScriptInterfaceName());
			}
		}
	}
	
	@Override
	/**
	 * saves the presenter reference 
	 */
	public void setPresenter(IWebPresenter presenter)
	{
		_presenter = presenter;
	}
    public IWebPresenter getPresenter()
    {
        return _presenter;
    }

	// this is called to indicate that a link was selected.
	// if there is a presenter, the presenter is called.  otherwise return false
	// so the web view handles the click.
	public boolean onLink(final String fUrl)
	{
		boolean ret = false;

		// With no presenter this returns false, so the WebView loads the URL itself; with one it
		// returns true and the presenter gets the URL on the business thread.
		if(_presenter != null)
		{
			ret = true;
            String url = fUrl.contains("file:///android_asset/") ? fUrl.substring(22) : fUrl;

            onLinkPostToBusiness(url);
		}
		
		return ret;
	}

    protected void onLinkPostToBusiness(final String fUrl) {
        _app.postBusiness(new Runnable(){
            @Override
            public void run()
            {
                _presenter.onLink(fUrl);
            }
        });
    }

    /**
     * Called by HWebViewClient.onPageFinished after goToAnchor; nothing is posted when there is no
     * presenter.
     */
    protected void onPageFinishedPostToBusiness(final String url)
    {
        if(_presenter != null)
        {
            _app.postBusiness(new Runnable(){
                @Override
                public void run()
                {
                    _presenter.onPageFinished(url);
                }
            });
        }
    }

    /**
     * Does not check for a presenter itself; goHome calls it only when one is set.
     */
    protected void goHomePostToBusiness()
    {
        _app.postBusiness(new Runnable(){
            @Override
            public void run()
            {
                _presenter.goHome();
            }
        });
    }

    // Can be called on any thread; forwards the call to the UI thread.
    public void initPostToUI()
    {
        _app.postToUI(new Runnable() {@Override public void run()
            {if(!isDestroyed())    init(); } });
    }

                    public void RenderHtmlPostToUI(final String html, final String anchorID)
    {
                    _app.postToUI(new Runnable() {@Override public void run()
                        {if(!isDestroyed())    RenderHtml(html, anchorID); } });
    }

                    public void RenderUrlPostToUI(final String url, final String anchorID)
    {
        _app.postToUI(new Runnable() {@Override public void run()
                    {if(!isDestroyed())    RenderUrl(url, anchorID); } });
    }

    /**
     * Blocks the caller until the UI thread has read the asset. If the view has been destroyed,
     * setResult is never called.
     */
    public String loadStyleFromAssetsPostToUI(final String filePath)
    {
        HSynchronousUIRunnableWithResult<String> UIRunnable = new HSynchronousUIRunnableWithResult<String>()
        {
            @Override
            public void runThis()
            {
                if(!isDestroyed())
                    setResult(loadStyleFromAssets(filePath));
            }
        };
        _app.postToUIAndWait(UIRunnable);

        return UIRunnable.getResult();
    }

	/**
	 * Once the page has finished, the page's script is run as a javascript: URL, but only if
	 * JavaScript is enabled and the script is not empty.
	 */
	public void onPageFinishedCallBackPostToUI(final IHtmlPage pageData)
	{
		_app.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isDestroyed() && getSettings().getJavaScriptEnabled())
                {
                    final IHtmlPage page = pageData;
                    if(page!=null) {
                        IJavaScriptInterface js = page.getJavaScriptInterface();
                        if(js!=null)
                        {
                            String jscript = page.getJavaScriptInterface().getJavaScript();
                            if(jscript != null && jscript.length() > 0)
                            {
                                //this requires the UI thread
                                loadUrl("javascript:" + jscript);
                            }
                        }
                    }

                }//if
            }//run
        });
	}

    /**
     * Does nothing when no navigator was set through setWebNavigator.
     */
    public void setNavigationButtonsVisiblePostToUI(final boolean visible)
    {
        _app.postToUI(new Runnable() {@Override public void run()
        {
                if(!isDestroyed() && _webnavigator != null)
                    _webnavigator.setNavigationButtonsVisible(visible);
        } });
    }

    public void setWebPropertiesPostToUI(final IHtmlPage pageData) {
        _app.postToUI(new Runnable() {@Override public void run()
        {if(!isDestroyed())    setWebProperties(pageData); } });
    }

    public void setEnableJavaScriptPostToUI(final boolean enable) {
        _app.postToUI(new Runnable() {@Override public void run()
        {if(!isDestroyed())    setEnableJavaScript(enable); } });
    }

    public void setEnableZoomingPostToUI(final boolean enable) {
        _app.postToUI(new Runnable() {@Override public void run()
        {if(!isDestroyed())    setEnableZooming(enable); } });
    }

    public void setFontSizePostToUI(final int pixels) {
        _app.postToUI(new Runnable() {@Override public void run()
        {if(!isDestroyed())    setFontSize(pixels); } });
    }

    /**
     * While setIsClosing(true) is in effect, scroll changes do not reach the superclass.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if(!_closing)
            super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setIsClosing(boolean isClosing)
    {
        _closing = isClosing;
    }

    /**
     * Overview mode with a wide viewport makes pages load zoomed out to fit the view width.
     */
    public void setDefaultZoomFar()
    {
        _app.postToUI
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isDestroyed())
                    {
                        getSettings().setLoadWithOverviewMode(true);
                        getSettings().setUseWideViewPort(true);
                    }
                }
            }
        );
    }

    /**
     * An empty key clears the highlights and reports 0 matches; any other key returns the match
     * count from findAll.
     */
    private int find(String findKey)
    {
        if (findKey.length() == 0)
        {
            clearMatches();
            return 0;
        }
        else
        {
            return findAll(findKey);
        }
    }

    @Override
    public boolean canTurnOnFind()
    {
        // isIceCreamSandwichTablet always returns false, so find is always reported as available.
        return !isIceCreamSandwichTablet();
    }

    /**
     * Every path returns true: when no method of that name exists, when the invoke throws, and
     * when the call succeeds.
     */
    @Override
    public boolean toggleFindHighlightingOn(boolean isUp)
    {
        /* setFindIsUp is not public API, so it is looked up by reflection */
        try
        {
            Method[] methods = WebView.class.getDeclaredMethods();
            for (Method m : methods)
            {
                if (m.getName().equals("setFindIsUp"))
                {
                    m.setAccessible(true);
                    m.invoke(this, isUp);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // ignored; the method may not exist on this platform
        }
        return true;
    }

    @Override
    public void findText(final String findKey)
    {
        _app.postToUI
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isDestroyed())
                        find(findKey);
                }
            }
        );

    }

    @Override
    public void clearSearch()
    {
        _app.postToUI
        (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!isDestroyed())
                            clearMatches();
                    }
                }
        );
    }

    @Override
    public void nextMatch()
    {
        _app.postToUI
        (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!isDestroyed())
                            findNext(true);
                    }
                }
        );
    }

    @Override
    public void previousMatch()
    {
        _app.postToUI
        (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(!isDestroyed())
                            findNext(false);
                    }
                }
        );
    }
    @Override
    public float getScrollPositionCache(){
        return _scrollPosition;
    }

    /**
     * The position is captured on the UI thread. If the flag is set, a new chrome client is
     * installed, and that client scrolls back to the stored position once the next page renders.
     */
    @Override
    public void setScrollPositionCache(final boolean scrollToPositionAfterPageRender)
    {
        _app.postToUI
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    if(!isDestroyed())
                    {
                        _scrollPosition = getCurrentScrollPositionPercentageOnPage();

                        // get the saved _scrollPosition, and apply to the next page after it is rendered.
                        if(scrollToPositionAfterPageRender)
                            scrollToPositionAfterPageIsRendered();
                    }
                }
            }
       );

    }

    private void scrollToPositionAfterPageIsRendered()
    {
        // This replaces whatever chrome client is set, including the one setEnableJavaScript
        // installed.
        setWebChromeClient(
            new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    super.onProgressChanged(view, progress);

                    // Both full progress and a non-zero content height are needed before
                    // scrolling; each callback that meets them schedules another scroll.
                    if (progress >= 100 && getContentHeight() > 0) {
                        scrollToScrollPositionCacheAfterDelay();
                    }
                }
            }
        );
    }

    private void scrollToScrollPositionCacheAfterDelay()
    {
        // The scroll waits 300 milliseconds after rendering is reported.
        _app.postDelayedToUI(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, getNewEquivalentScrollPositionPercentage(getScrollPositionCache()));
            }
        }, 300);
    }

    /**
     * Turns the stored fraction back into a y offset. With content height 2000 and top 0, a
     * fraction of 0.25 gives 500; with top 100 the range is 1900, giving 475 + 100 = 575.
     */
    public int getNewEquivalentScrollPositionPercentage(float scrollPercentage) {
        float scrollRange = getContentHeight() - getTop();
        float newHeight = (scrollRange * scrollPercentage);
        return Math.round(getTop() + newHeight);
    }

    /**
     * Gives (scrollY − top) / content height. For example, scrollY 500 with top 0 and height 2000
     * gives 0.25; a content height of 0 gives Infinity or NaN in float arithmetic.
     */
    public float getCurrentScrollPositionPercentageOnPage() {
        float topPos = this.getTop();
        float scrollRange = this.getContentHeight();
        float currentScrollPosition = this.getScrollY();
        return (currentScrollPosition - topPos) / scrollRange;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    private boolean isIceCreamSandwichTablet()
    {
        return false;
    }

    /**
     * Installed only when default history tracking is off; it routes URLs and page-finished events
     * back into the owning HWebView.
     */
    private static class HWebViewClient extends WebViewClient
	{
		//For URL handling
		HWebView _webview = null;
		
		HWebViewClient(final HWebView webview)
		{
            super();
			_webview = webview;
		}
		
		/**
		 * Called when a link was chosen on the web page
		 * mainly to keep the link in the view control by returning true else
		 * it launches the browser
		 * This function is called if we set enableDefaultHistoryTracking to False
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// tel: links are dialled and consumed. With _enableURIScheme false, mailto: and
			// geo:0,0?q= links return false and get the WebView's default handling. Any other URL
			// goes to onLink, which returns true only when a presenter is set.
			if(_webview!= null)
			{

				if(url.startsWith("tel:"))
				{
                    // For example, tel:5551234 becomes 5551234.
                    String number = url.replace("tel:", "");
					dialPhoneNumber(number);
					return true;
				}
				// if URL Schemes are disabled and the URL matches 'geo or email' schemes, then we are done - return
				// false, default action.
				if(! _webview._enableURIScheme && ( url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")))
					return false;
				else				
					return _webview.onLink(url);			
			}
			return false;
		}

        private boolean dialPhoneNumber(String phoneNumber)
        {
            // Nothing is dialled if there is no application, system API or telephony service. The
            // return value is false in every case.
            if(_webview._app != null)
            {
                //Get current system
                ISystemAPI api = _webview._app.getSystem();

                if(api != null && api.Telephony() != null)
                {
                    // The prompt string is fetched before dialling and is shown only if dialling
                    // fails, the prompt is not empty and a presenter is set to show it.
                    String promptText = _webview._app.getSystem().Resources().getResourceString("Prompt_Phone_Launch_Failed");

                    //Try to dial the number regardless of what the 'Prompt' might say
                    if(!api.Telephony().dialPhoneNumber(phoneNumber) && !Utilities.isNullOrEmpty(promptText) && _webview._presenter != null){

                        //If the dialPhoneNumber fails and we have a 'prompt' show the user a messageBox
                        _webview._presenter.showMessageBox(promptText);
                    }
                }
            }

            return false;
        }

		@Override
		public void onPageFinished(WebView view, String url)
		{
            if(_webview != null)
            {

                // The anchor scroll starts before the presenter is told that the page has
                // finished.
                _webview.goToAnchor();

                _webview.onPageFinishedPostToBusiness(url);
            }
		}
	}

    /**
     * Confirms every JavaScript alert at once and reports it as handled, so no alert dialog is
     * shown.
     */
    private static class HCHBWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(
                WebView view,
                String url,
                String message,
                final JsResult result
        )
        {
            result.confirm();
            return true;
        }
    }
}
