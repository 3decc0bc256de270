/*
 * Drives a web view as a stack of HTML pages. Following a link may load a child page that is
 * pushed on the stack, and back or home navigation pops pages while each parent unloads its child.
 * Rendering goes through showPage, which takes the top page and either renders a URL the page
 * builds or wraps the page's built HTML with the shared style sheet, script and optional
 * background colour. When pages already exist as a view is created, they are replayed onto the web
 * view and the search bar is restored. The search controls are shown and hidden together, and
 * search text edits go to the web view's find.
 */
package com.zenlano.business;

import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.IWebPresenter;
import com.zenlano.interfaces.IWebView;

import java.util.Stack;

public class WebBasePresenter extends BasePresenter implements IWebPresenter {

	public static final int WEBVIEWNAVIGATOR_ID = 1;
	
	/**
	 * Control ids passed to the view's setVisible and setText, and matched in onButtonPressed and
	 * onTextEditChanged.
	 */
	public  static final int SEARCHBOX_ID         = 2;
	public  static final int SEARCHBOXCANCEL_ID   = 3;
	public  static final int SEARCHBOXPREV_ID     = 4;
	public  static final int SEARCHBOXNEXT_ID     = 5;
	
	
	/**
	 * Menu group ids handled by onOptionsItemSelected.
	 */
	protected static final int MENU_BACK          = 1;
	protected static final int MENU_HOME          = 2;
	
	protected IWebView _webview = null;

	/**
	 * Default style block, with its own style tags, copied into the head of every page built by
	 * getPageContent. setStyle and the loadStyle methods either replace it or append text after
	 * the closing tag.
	 */
	private String _style = "<style>" +
		"BODY { font:13pt arial; }" +
		"TABLE { width:100%; }" +
		"A {text-decoration:none;} " +
		".arrow { padding-left:14px; background:url('file:///android_res/drawable/arrow.png') left center no-repeat; } " +
		".arrowToggled { padding-left:14px; background:url('file:///android_res/drawable/arrow_toggled.png') left center no-repeat; } " +
		".selectable { margin-top:2em; margin-bottom:2em; vertical-align:middle; } " +
		"tr.selectable td {padding-top: 1em; padding-bottom:1em; vertical-align:middle; } " +
		".tinyfont { font-size:75%; } " +
		".smallfont { font-size:90%; } " +
		".largefont { font-size:115%; } " +

		".linkstyleedit { text-decoration:none; color:red; } " +
		".linkstyleeditLarge { text-decoration:none; color:red; font-size:115%; } " +
		".linkstyleeditSmall { text-decoration:none; color:red; font-size:90%; } " +	

		".section {font-size:115%; font-weight:bold; text-align:left; } " +
		".infotitle { vertical-align:top; margin-right:6dp; color:#7F7F9F } " +
		".infotitleSelected { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } " +
		
		".infotitleStrong { font-weight:bold; vertical-align:top; margin-right:6dp; color:#7F7F9F } " +
		".infoStrong { vertical-align:top; margin-right:6dp; font-weight:bold; } " +
		".info { vertical-align:top; } " +
		".infoRed { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; } " +
		".infoRedItalic { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-style:italic; } " +
		".infoRedStrong { vertical-align:top; margin-right:6dp; color:#FF0000; font-weight:bold; font-size:115%;} " +
		".infoBlueStrong { color:#0000FF; vertical-align:top; margin-right:6dp; font-weight:bold; } " +
		"table.visitheading {border:1px solid black; width:100%; } " +
		"div.question {font-size:85%; font-weight:bold;}  " +
		"div.answer {font-size:85%; font-style:italic; margin-left:1em; margin-bottom:1em; } " +
		"div.cls {color:#000060; font-weight:bold; margin-top:1em;} " +
		"div.barbox {border:1px solid black; text-align:left; height:6px; width:100%;} " +
		"div.barbox div {background-color:#0000AA; height:6px; border-style: none;} " +
		".indentleft {margin-left:1em; } " +
		".row0 {} " +
		".row1 { background-color:#FFFFD7; } " +
		".rptTitle { font:bold 15pt arial; background-color:#eee; text-align:center; margin-bottom:1em; } " +
		".rptTitle2 { font-size:13pt; font-weight:bold; } " +
		".rptTitleNoBgColor {font:bold 15pt arial;   text-align:center; } " +
		".rptTitleSubHeading { color:#616161; font-size:13pt; font-weight:bold; } " +
		".rptTitleSubHeading2 { font-size:13pt; font-weight:bold; } " +
		".title { font:bold 15pt arial; color:navy; margin-botton:1em; }  " + 
		".titleCentered { font:bold 15pt arial; color:navy; text-align:center; margin-botton:1em; }  "+ 
		".sectionHeading { color:navy; font-weight:bold; font-size:115%; }  "+ 
		".sectionHeadingFaded { color:#F7E079; font-weight:bold; font-size:115%; }  " +
		".bodyText { color:black; }  "+ 
		".italicText { color:black; font-style:italic;}  "+ 
		".italicTextCenter { color:black; font-style:italic; text-align:center;}  "+ 
		".boldItalicText { color:black; font-style:italic; font-weight:bold;}  "+ 	
		".copyRight { color:black; text-align:center;}  "+
		
		"table.selectable tr td{padding-top:0.75em; padding-bottom:0.75em; vertical-align:middle; } "+
		
		
		".linkstyleeditdetails { text-decoration:none; color:red } "+
		"a.linkstyleeditdetails:before { content: \"[\" } "+
		"a.linkstyleeditdetails:after { content: \"]\" } "+
		".linkstylebluedetails { text-decoration:none; color:blue } "+
		"a.linkstylebluedetails:before { content: \"[\" } "+
		"a.linkstylebluedetails:after { content: \"]\" } "+
		".linkstyleyellowdetails { text-decoration:none; color:yellow } "+
		"a.linkstyleyellowdetails:before { content: \"[\" } "+
		"a.linkstyleyellowdetails:after { content: \"]\" } "+
		".linkstyleblackdetails { text-decoration:none; color:yellow } "+
		"a.linkstyleblackdetails:before { content: \"[\" } "+
		"a.linkstyleblackdetails:after { content: \"]\" } "+
	
		".reportcolumndate { font-size:80%; min-width:3cm; vertical-align:top; }" +
		
		"</style>"; 
	/**
	 * Kept so handleOrientationChange can apply it again to a new web view.
	 */
	private boolean _enableJavaScript = false;
	
	/**
	 * True while the search bar is shown, so a recreated view can show it again.
	 */
	private boolean _ourSearchIsActive = false;
	
	/**
	 * Empty means the body tag gets no bgcolor attribute.
	 */
	private String _customBackgroudColor = "";
	
	private boolean _enableZoomFar = false; 
	
	
	/**
	 * The bottom entry is the home page and the top entry is the page shown. A size of 1 means
	 * home, and going back needs at least 2.
	 */
	private final Stack<IHtmlPage> _pages = new Stack<IHtmlPage>();
	
	@Override
	public void onCreated(IBaseView view)
	{
		super.onCreated(view);
		// Pages exist only if some were pushed before this view was created. On a first creation
		// the stack is empty and start pushes the first page.
		if (this.getCurrentPage() != null)
			handleOrientationChange();
	}

	@Override
	public void onBackRequested() {
		goBack();
	}

	@Override
	public boolean onOptionsItemSelected(int groupId)
	{
		// Returns true only for the two known menu ids, so other ids are left to the caller.
		switch (groupId) {
		case MENU_BACK:
			goBack();
			return true;
		case MENU_HOME:
			goHome();
			return true;
		default:
			break;
		}
		return false;
	}

	
	@Override
	public void setWebView(IWebView webView)
	{
		this._webview = webView;
	}
	
	/**
	 * Uses _webview without a null check, so setWebView must come first.
	 */
	public void setJavaScriptEnable()
	{
		_enableJavaScript = true;
		_webview.setEnableJavaScriptPostToUI(true);
	}
	
	public String getStyle()
	{
		return this._style;
	}
	
	/**
	 * Replays state in push order, so the properties of the current top page are applied last. The
	 * search bar is then shown again if it was active.
	 */
	private void handleOrientationChange() {
		if(null != this._webview)
		{
			_webview.setEnableJavaScriptPostToUI(_enableJavaScript);
			_webview.initPostToUI();
		    int n = this._pages.size();
		    for(int i = 0; i < n; i++){
		    	_webview.setWebPropertiesPostToUI(_pages.get(i));
		    }
		    if(_ourSearchIsActive)
		    {
		    	toggleSearchControlVisibility(true);
		    }
		}	    
	}
	
	/**
	 * The file text is used as is: it either replaces the whole style block or is appended after
	 * it.
	 */
	protected void loadStyleFromFile(String filePath, boolean replace)
	{
		String str = FileUtils.readFile(filePath);
		if (replace) this._style = str; else _style += str;
	}
	
	/**
	 * Needs the web view set. A null result leaves the style unchanged.
	 */
	public void loadStyleFromAssets(String assetPath, boolean replace) {
		String str = this._webview.loadStyleFromAssetsPostToUI(assetPath);
		if (str != null) {
			if (replace)
				_style = str;
			else
				_style += str;
		}
	}
	
	protected void setStyle(String style, boolean replace)
	{
		if (replace) this._style = style; else _style += style;
	}
	
	protected void setCustomBackgroundColor(String color)
	{
		this._customBackgroudColor = color;
	}
	
	/**
	 * The page is pushed even without a web view. handleOrientationChange applies its properties
	 * once a view exists.
	 */
	@Override
	public void pushPage(IHtmlPage page)
	{
		_pages.push(page);
		if (this._webview != null) this._webview.setWebPropertiesPostToUI(page);
	}
	
	/**
	 * Returns null on an empty stack rather than throwing.
	 */
	@Override
	public IHtmlPage popPage()
	{
		if (this._pages.empty()) return null;
		return this._pages.pop();
	}

	/**
	 * The stack must not be empty, because lastElement throws on an empty stack. A null or empty
	 * url falls back to the page's id.
	 */
	private void showPage(String url)
	{
		if (this._webview == null) return;
		
		IHtmlPage page = this._pages.lastElement();
		
		if (url == null || url.length() == 0) url = page.getPageId();
		
		if (page.contentIsURL())
		{
			// For URL pages the built content is the address itself: buildContent is tried first
			// and buildContentRaw only if buildContent gives nothing.
			String content = getBuildContent(page, url);
			if (content == null || content.length() == 0)
				content = getBuildContentRaw(page, url);
			if (content == null || content.length() == 0)
				throw new RuntimeException("You must implement either buildContent(url) or buildContentRaw(url).");
			this._webview.RenderUrlPostToUI(content, page.getAnchor());
		}
		else
		{
			String content = getPageContent(page, url);
			this._webview.RenderHtmlPostToUI(content, page.getAnchor());
		}
		
		// The navigation buttons are shown only when a page lies under the current one.
		this._webview.setNavigationButtonsVisiblePostToUI(canGoBack());
		
		if (_enableZoomFar) _webview.setDefaultZoomFar();
		
		// The anchor is used once, so a later re-render of the same page does not jump to it
		// again.
		page.setAnchor(null);
		
	}
	
	/**
	 * Takes one of two paths. Body content from buildContent is wrapped in a full document. If
	 * that is empty, the whole document from buildContentRaw has the style and script spliced into
	 * it. The finally block dismisses the progress indicator even when a builder throws.
	 */
	private String getPageContent(IHtmlPage page, String url)
	{
		StringBuilder result = new StringBuilder();
		try
		{
			this._view.startWorkInProgress("Loading", "Please wait.");
			
			String content = getBuildContent(page, url);
			
			String postTag = "";
			if (content != null && content.length() > 0)
			{
				// Falls back to an empty string, so a script element is still emitted, just empty.
				String js = page.getJavaScriptInterface() != null ? page.getJavaScriptInterface().getJavaScript() : "";
				
				result.append("<html><head>");
				result.append(this._style);
				result.append("<meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"format-detection\" content=\"email=no\" /><meta name=\"format-detection\" content=\"address=no\" />");
				result.append("<script type='text/javascript'>" + js + "</script>");
				// The viewport meta tag is added only when zoom far is on and the device check
				// passes.
				if (_enableZoomFar && getApplication().getSystem().Device().isDeviceCompatible(19))
				{
					result.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>");
				}
				
				if (!Utilities.isNullOrEmpty(_customBackgroudColor))
				{
					// The colour is inserted unquoted as the bgcolor value.
					result.append(String.format("</head><body bgcolor=%s>", new Object[]{ _customBackgroudColor }));
				}
				else
				{
					result.append("</head><body>");
				}
				
				result.append(content);
				result.append("</body></html>");
			}

			if (content == null || content.length() == 0)
			{
				content = getBuildContentRaw(page, url);
				if (content != null && content.length() > 0)
				{
					String js = page.getJavaScriptInterface() != null ? page.getJavaScriptInterface().getJavaScript() : null;
					// If there is neither style nor script, the raw content is appended unchanged.
					if (this._style.length() > 0 || (js != null && js.length() > 0))
					{
						// Worked example: for "<html><head><title>t</title></head><body>x", ix is
						// 25. The result gets the text before "</head", then the style and script,
						// then "</head><body>x". A match at index 0 or 1 is treated as not found.
						int ix = content.indexOf("</head");
						if (ix > 1)
						{
							result.append(content.substring(0, ix));
							postTag = content.substring(ix);
						}
						else
						{
							// If there is no head, one is opened just before <body and closed at
							// the start of postTag, so the style and script land inside it.
							ix = content.indexOf("<body");
							if (ix > 1)
							{
								result.append(content.substring(0, ix) + "<head>");
								postTag = "</head>" + content.substring(ix);
							}
							else
							{
								// If neither tag is found past index 1, the style and script go
								// before the whole content.
								postTag = content;
							}
						}
						
						if (this._style.length() > 0) result.append(this._style);
						
						if (js != null && js.length() > 0)
						{
							result.append("<script type='text/javascript'>" + js + "</script>");
						}
						
						result.append(postTag);
					}
					else
					{
						result.append(content);
					}
				}
			}
			
			// Throws only when both builders gave nothing. The finally block still runs first.
			if (content == null || content.length() == 0) throw new RuntimeException("You must implement either buildContent(url) or buildContentRaw(url).");
			
		}
		finally
		{
			this._view.finishWorkInProgress();
		}
		return result.toString();
	}

	
	
	/***
	 *  
	 *  By default we will not enable zoom function. 
	 *  @param value whether to zoom far by default
	 */
	protected void setEnableZoomFar(boolean value){
		this._enableZoomFar = value;
	}
	
	@Override
	public void goBack()
	{
		// The parent page receives the popped child to unload, and is then shown again. On the
		// home page, going back closes with Cancel instead.
		if (canGoBack())
		{
			IHtmlPage page = popPage();
			this._pages.lastElement().unloadChildPage(page);
			showPage("");
		}
		else
		{
			this.close(ResultCodes.Cancel);
		}
	}
	
	/**
	 * The web view is told about the close before the stack is emptied and the result code is
	 * stored for closeView.
	 */
	public void close(ResultCodes resultCode) 
	{
		//Send signal to webview about Page close event.
		this._webview.setIsClosing(true);
		
		this._pages.clear();
		this._resultCode = resultCode.Code;
		closeView();
	}
	

	@Override
	public boolean canGoBack()
	{
		return this._pages.size() > 1;
	}
	
	@Override
	public void goHome()
	{
		// Pops down to the home page, and each new top page unloads the child above it in turn.
		// The page is re-rendered even when already home.
		if (!isHome())
		{
			while (this._pages.size() > 1)
			{
				IHtmlPage page = popPage();
				this._pages.lastElement().unloadChildPage(page);
			}
		}
		showPage("");
	}
	
	@Override
	public boolean isHome()
	{
		return this._pages.size() == 1;
	}
	
	@Override
	public IHtmlPage getCurrentPage()
	{
		if(this._pages.size() > 0)
		{
			return this._pages.lastElement();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void showMessageBox(String message)
	{
		this._view.showMessageBox(message);
	}
	
	@Override
	public boolean onLink(final String uri)
	{
		// Returns false only for an empty stack. Otherwise the link always counts as handled.
		if (this._pages.size() > 0)
		{
			final IHtmlPage page = this._pages.lastElement();
			IHtmlPage childPage;
			try
			{
				// The page may consume the link itself. Otherwise it may supply a child page. A
				// null child means the current page is rebuilt with the uri.
				if (page.onLink(uri)) return true;
				
				childPage = page.loadChildPage(uri);
			}
			catch (RuntimeException e)
			{
				// When the page fails, the error is logged, a message is shown and the current
				// page is re-rendered with the uri.
				Logger.wtf(logTag(), e);
				this._view.showMessageBox("An error has occurred while loading the next page. Details of the error have been automatically logged and submitted to Acme Health.");
				showPage(uri);
				return true;
			}
			
			if (childPage != null)
			{
				// The child's id becomes the uri, so later re-renders with an empty url rebuild it
				// from the same uri.
				childPage.setPageId(uri);
				this.pushPage(childPage);
				showPage(uri);
			}
			else
			{
				showPage(uri);
			}
			
			return true;
		}
		
		return false;
	}
	
	
	@Override
	public void start(IHtmlPage page)
	{
		// Uses _webview without a null check, so setWebView must come first.
		this._webview.initPostToUI();
		showNewPage(page);
	}
	
	public void showNewPage(IHtmlPage page)
	{
		pushPage(page);
		showPage("");
	}
	
	public void refreshPage()
	{
		// Popping and pushing the same page applies its web properties again before the re-render.
		// The stack must not be empty.
		pushPage(popPage());
		showPage("");
	}
	
	public void goToCurrentPage()
	{
		showPage("");
	}
	
	@Override
	public void onPageFinished(String url)
	{
		
	}
	
	
	/**
	 * An exception becomes a fixed, non-empty error text. A failing buildContent therefore skips
	 * the buildContentRaw fallback, and the error text is rendered instead.
	 */
	private final String getBuildContent(IHtmlPage page, String uri)
	{
		try
		{
			return page.buildContent(uri);
		}
		catch (RuntimeException e)
		{
			Logger.wtf(logTag(), e);
			return "An error occurred while generating this report. Details of the error have been automatically logged and submitted to Acme Health.";
		}
	}
	
	private final String getBuildContentRaw(IHtmlPage page, String uri)
	{
		try
		{
			return page.buildContentRaw(uri);
		}
		catch (RuntimeException e)
		{
			Logger.wtf(logTag(), e);
			return "An error occurred while generating this report. Details of the error have been automatically logged and submitted to Acme Health.";
		}
	}
	
	@Override
	public boolean onButtonPressed(int buttonId)
	{
		// Returns true for all three search buttons. The previous and next buttons do nothing
		// without a web view.
		switch (buttonId) {
		case SEARCHBOXCANCEL_ID:
			toggleSearchControlVisibility(false);
			return true;
		case SEARCHBOXPREV_ID:
			if (_webview != null)
			{
				_webview.previousMatch();
			}
			return true;
		case SEARCHBOXNEXT_ID:
			if (_webview != null)
			{
				_webview.nextMatch();
			}
			return true;
		}
		return false;
	}		
	
	@Override
	public boolean toggleSearchControlVisibility(boolean visible)
	{		
		// Returns false, leaving _ourSearchIsActive unchanged, when the view or web view is
		// missing or the web view refuses to toggle highlighting.
		if(_view != null && _webview != null)
		{
			if(!_webview.toggleFindHighlightingOn(visible))
			{
				return false;
			}
			
			_ourSearchIsActive = visible;
			
			IBaseView.VisibilityType visibility = visible ? 
			   		IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE;
			  
			_view.setVisible(SEARCHBOX_ID, visibility); 
			_view.setVisible(SEARCHBOXCANCEL_ID, visibility);  
			_view.setVisible(SEARCHBOXNEXT_ID, visibility);  
		    _view.setVisible(SEARCHBOXPREV_ID, visibility);
		    
		    // Hiding also empties the search box and clears the web view's search.
		    if(!visible)
		    {
		    	_view.setText(SEARCHBOX_ID, "");
		    	_webview.clearSearch();
		    }
		    
		    return true;
		}
		
		return false;
	}
	

	@Override
	public void showSearch()
	{  
		if(_view != null)
		{
			// A failure is shown as a notification and logged.
			if(!toggleSearchControlVisibility(true))
			{
				String msg = LibraryResourceString.Report_Search_Error.toString();
				_view.showNotification(msg);
				Logger.info("REPORT_SEARCH", msg);
			}
		}
	}

	@Override
	public boolean onTextEditChanged(int editId, String editText)
	{
		switch (editId) {
		case SEARCHBOX_ID:
			// Each edit of the search box runs a new find. Every edit, search box or not, is still
			// passed to the base class.
			_webview.findText(editText);
			break;
		default:
			break;
		}
		
		return super.onTextEditChanged(editId, editText);
	
	 }
	
	public void setScrollPositionCache()
	{
		this._webview.setScrollPositionCache(true);
	}
}
