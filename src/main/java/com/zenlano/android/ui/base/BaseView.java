/*
 * Acts as the abstract Android activity that ties one presenter to its screen. onCreate reads the
 * presenter ID, the layout and the control mappings from the launching intent, then attaches
 * listeners to each mapped view. Once any required permissions are granted, it posts the
 * presenter's onCreate to the business thread. Presenters then drive the screen through the
 * IBaseView methods: setters wrap their work in BVRunnables and post them to the UI thread through
 * the shared static ThreadLock, while getters and dialogs use postToUIAndWait and read back a
 * runnable result or the ThreadLock payload. Presenter control IDs are translated to Android
 * resource IDs through _controlMap or, in landscape, _controlMapLand. A small view state (Active,
 * WithChild, Closed) gates back presses and new work, and the instance-state callbacks save and
 * restore control values, spinner contents and list positions.
 */
package com.zenlano.android.ui.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.core.android.SpinnerHolder;
import com.zenlano.android.ui.controls.HAlertDialog;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.android.ui.controls.HBaseExpandableListAdapter;
import com.zenlano.android.ui.controls.HButtonDate;
import com.zenlano.android.ui.controls.HButtonDateTime;
import com.zenlano.android.ui.controls.HButtonTime;
import com.zenlano.android.ui.controls.HCHBMsgBox;
import com.zenlano.android.ui.controls.HComboBox;
import com.zenlano.android.ui.controls.HDateTimePicker;
import com.zenlano.android.ui.controls.HEditText;
import com.zenlano.android.ui.controls.HLabel;
import com.zenlano.android.ui.controls.HProgressDialog;
import com.zenlano.android.ui.controls.HRadioButton;
import com.zenlano.android.ui.controls.HSeekBar;
import com.zenlano.android.ui.controls.HSpinner;
import com.zenlano.android.ui.controls.IHTextInput;
import com.zenlano.android.ui.controls.R;
import com.zenlano.android.ui.controls.TouchCanvas;
import com.zenlano.android.ui.controls.ZoneRect;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Client;
import com.zenlano.core.DBG;
import com.zenlano.core.HSynchronousUIRunnable;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IAddress;
import com.zenlano.interfaces.IAppPermissionsResultCallback;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IMapAPI;
import com.zenlano.interfaces.IMultiSelectTypes;
import com.zenlano.interfaces.IResourceLookup;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.IViewType;
import com.zenlano.interfaces.OrientationType;
import com.zenlano.interfaces.ViewState;
import com.zenlano.interfaces.constants.AppPermission;
import com.zenlano.interfaces.constants.HCHBApplications;
import com.zenlano.interfaces.events.ITouchView;
import com.zenlano.interfaces.events.IWoundMapTouchEvent;
import com.zenlano.interfaces.exceptions.HControlCastException;
import com.zenlano.interfaces.structs.HPolygon;
import com.zenlano.interfaces.structs.MutuallyExclusivePickerItem;
import com.zenlano.interfaces.structs.PickerItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 *
 * This base class provides the common integration for most (if not all)
 * client views to the framework of screen based control binding and general
 * event routing.
 *
 * A presenter (as opposed to a view) is the real start/end point of business
 * logic activity.  Presenters start up some interaction with a view, control
 * it through the IBaseView functions, then close it.
 *
 * NOTE: The start sequence for a presenter and view is:
 *
 *  1) Presenter - createPresenter or createDefaultPresenter
 *  2) View - onCreate
 *  3) Presenter - onCreate
 *
 * The onCreate for the presenter is posted to the business thread by the view.
 */
public abstract class BaseView extends AppCompatActivity implements IBaseView, IResourceLookup, IWoundMapTouchEvent,
        ITouchView, IAppPermissionsResultCallback {
    /**
     * Request code passed to AppPermissionsUtilities.requestPermission from onCreate;
     * onRequestPermissionsResult does not check it, so it only has to be supplied.
     */
    private static final int APP_PERMISSION_REQUEST = 1;

    /**
     * Request codes matched in onActivityResult; any code not listed there is treated as the
     * return of a child presenter view started through startViewWithAnimationDerived.
     */
    public static final int MULTISELECT_REQUEST = 1002;
    public static final int PICKER_REQUEST = 1001; // magic number for picker factory
    public static final int MUTUALLY_EXCLUSIVE_PICKER_REQUEST = 1003;
    /**
     * Both soft input flags are ORed into one value, and onCreate applies it before super.onCreate
     * so the window has them from the start.
     */
    private static final int SOFT_INPUT_MODE = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    /**
     * Presenter control ID to Android resource ID for the default (portrait) layout; it is filled
     * from the intent in onSetup and is the first map getResourceID searches.
     */
    protected final HashMap<Integer,Integer> _controlMap = new HashMap<Integer,Integer>();
    protected final HashMap<Integer,Object> _adapterMap = new HashMap<Integer,Object>();
    // Separate, optional binding map for landscape orientation
    protected HashMap<Integer,Integer> _controlMapLand;

    /**
     * Created in onSetup only when the intent carries the list adapter extra, so it stays null for
     * views without one.
     */
    private BVAdapterHandler _adapterHandler;

    /**
     * Created in onSetup, and every menu method below uses it without a null check, so menu calls
     * must not arrive before onSetup has run.
     */
    private BVMenuHandler _menuHandler;

    /**
     * Looked up in onSetup from _presenterID; when the lookup gives null the activity finishes
     * during setup.
     */
    protected IBasePresenter _presenter;
    protected int _presenterID;
    /**
     * Codes returned by getControlType and switched on in saveObject and restoreObject; only their
     * distinctness matters, not their values.
     */
    private static final int ControlType_Unknown = 0;
    /**
     * Static, so every BaseView in the process posts through the same object and shares one
     * payload slot; a dialog left in that payload by one activity instance is what onPause and
     * onResume of the current instance act on.
     */
    public static final SyncObject ThreadLock = new SyncObject();
    private static final int ControlType_Button = 3;
    private static final int ControlType_CheckBox = 7;
    private static final int ControlType_EditText = 2;
    private static final int ControlType_ImageButton = 4;
    private static final int ControlType_PullDown = 8;
    private static final int ControlType_RadioButton = 6;
    private static final int ControlType_RadioGroup = 5;
    private static final int ControlType_SeekBar = 9;
    private static final int ControlType_TextView = 1;
    private static final int ControlType_HComboBox = 10;
    private static final int ControlType_Label = 11;
    private static final int ControlType_TimeButton = 12;

    /**
     * Intent extra keys read in onSetup: presenter ID, layout resource, and the title bar flag,
     * which defaults to showing the title.
     */
    public static final String BASE_VIEW_PRESENTER_TAG = "BaseView_PresenterTag";
    public static final String BASE_VIEW_LAYOUT_TAG = "BaseView_LayoutTag";
    public static final String BASE_VIEW_TITLEBAR_TAG = "BaseView_TitleBarTag";

    public static final String BASE_VIEW_ADAPTER_TAG = "BaseView_AdapterTag";
    /**
     * Key for the spinner holder bundle in the saved instance state.
     */
    private static final String BASE_VIEW_SPINNER_TAG = "Spinners_tag";

    /**
     * Keys of the portrait and landscape ViewHashMap bundles; the same keys are used for the
     * intent extras and for the saved instance state.
     */
    public static final String BASE_VIEW_CONTROL_TAG = "BaseView_ControlTag";
    private static final String BASE_VIEW_CONTROL_LAND_TAG = "BaseView_ControlLandTag";
    /**
     * Saved-state keys for the list position and expanded-group flags kept by saveListState.
     */
    private static final String BASE_VIEW_GROUP_POSITION_TAG = "Group_Position_Tag";
    private static final String BASE_VIEW_CHILD_POSITION_TAG = "Child_Position_Tag";
    private static final String BASE_VIEW_EXPANDED_GROUPS_TAG = "Expanded_Groups_Tag";

    /**
     * Label of the single button used by the showMessageBox overloads that take no buttons.
     */
    private static final String DISMISS_BUTTON_TEXT = "Dismiss";
    /**
     * Returned by getResourceID for an unmapped control ID; -2 keeps it apart from View.NO_ID,
     * which is -1.
     */
    private static final int NO_RESOURCE_FOUND = -2;
    /**
     * Holds the spinner item lists, selections and required flags; written into the saved state
     * and rebuilt from it in restoreControlBundle.
     */
    protected SpinnerHolder _spinnerHolder = new SpinnerHolder();
    protected final HashMap<Integer,Integer> _lengthMap = new HashMap<Integer,Integer>();

    /**
     * Set through setMapListener and called only when a MAPS_REQUEST result comes back with
     * RESULT_OK.
     */
    private IMapAPI _mapListener = null; // used for onActivityResult
    private static final String LOG_TAG = "BaseView";

    /**
     * Request code whose result extra is turned into an IAddress list for _mapListener.
     */
    private static final int MAPS_REQUEST = 1004;

    /**
     * Request code for the system display settings screen; onActivityResult ignores its result.
     */
    private static final int SETTINGS_REQUEST = 1005;

    /**
     * Process-wide density shared by all views; it is null until the first updateScreenDensity
     * call, and reads and writes inside that method synchronize on BaseView.class.
     */
    private static volatile Float _screenDensity = null;

    /**
     * This variable should be set to TRUE if and only if the list has been
     * explictly stopped by the class extending BaseView.  This variable
     * should be set to false when BaseView starts the view.
     */
    private volatile Boolean _isListAdapterStopped = null;

    /**
     * Starts Active; setMode moves it between states, and once it is Closed it never changes
     * again.
     */
    private ViewState _viewState = ViewState.Active;

    /**
     * Last time the user clicked on the screen, or touched in some way.
     */
    private long _lastUserInteractionInMillis = System.currentTimeMillis();

    /**
     * Last value sent to the progress dialog; starting at -1 means the first update, even 0, is
     * always posted.
     */
    private int _lastProgress = -1;

    /** Part of the group position that is stored when detaching and reattaching the activity */
    protected int _savedGroupPosition = -1;

    /** Part of the child position that is stored when detaching and reattaching the activity */
    protected int _savedChildPosition = -1;

    /** An array to store which groups are expanded when detaching and reattaching the activity */
    private boolean[] _expandedGroups = null;

    /**
     * List may automatically start and stop adapters if stopAdapter has never
     * been called.  If adapter is explcitly stopped, then list must explictly be started.
     *
     * @return {@code true} if list adapters should be automatically restarted when screen
     * re-enters resume
     */
    final boolean shouldAutomaticallyStartListAdapters()
    {
        // Only the never-touched state counts: once startAdapter has set the flag to false, this
        // also returns false.
        return _isListAdapterStopped == null;
    }

    // ------------------------------------------------------------------
    // 				    Framework override methods
    // ------------------------------------------------------------------

    /*
     * BEGIN_METHOD {Activity onCreate override}
     * Name		: onCreate
     * Purpose	: Called to create this Activity
     * Returns	: void
     * END_METHOD
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState)
    {
        // For the client application checked here the density is recomputed before the window is
        // set up, so a changed density setting applies to this activity's resources.
        if(Client.Client == HCHBApplications.Pointcare)
        {
            //Do a fresh touch of the screen density so any font changes would take place
            updateScreenDensity();
        }

        // Resize for the soft keyboard and keep it hidden when the view opens
        this.getWindow().setSoftInputMode(SOFT_INPUT_MODE);
        super.onCreate(savedInstanceState);
        // Runs after the framework creation so setContentView and findViewById work; it may finish
        // the activity and return early when no presenter is found.
        onSetup(savedInstanceState);
        // onSetup fills this from the presenter. If onSetup returned early without a presenter it
        // stays null, so startView runs and then skips the presenter work because _presenter is
        // null.
        final List<AppPermission> appPermissions = _appPermissions;
        if(Utilities.isNullOrEmpty(appPermissions))
        {
            startView();
        }
        else
        {
            // With permissions outstanding, starting the presenter is deferred to
            // onPermissionResult(true); a denial shows a dialog and closes the view instead.
            AppPermissionsUtilities.requestPermission(this, APP_PERMISSION_REQUEST, appPermissions, this);
        }
    }
    /**
     * Clears the shared initializing flag, hands this view to the presenter on the calling UI
     * thread, then posts the presenter's onCreate to the business thread; nothing is started when
     * there is no presenter.
     */
    private void startView()
    {
        final SyncObject threadLock = ThreadLock;
        threadLock.setViewIsInitializing(false);
        final IBasePresenter presenter = _presenter;
        if (presenter != null)
        {
            // handle first post, be sure to set 'presenter.setView'
            // before inner Runnable is setup
            presenter.setView(this);
            threadLock.postToBusiness(new BVRunnables.OnCreateRunnable(this));
        }
    }
    /*
     * BEGIN_METHOD {Activity onSetup}
     * Name		: onSetup
     * Purpose	: Called to setup variables, modes, resources, etc.
     * Notes	: If overriding, you MUST call this first!!!!
     * Returns	: void
     * END_METHOD
     */
    protected void onSetup(final Bundle savedInstanceState)
    {
        // The shared lock is given the application before this view posts anything through it.
        ThreadLock.setApplication((BaseApplication) getApplication());

        _menuHandler = new BVMenuHandler(this);

        Intent in = getIntent();

        final boolean bTitle = in.getBooleanExtra(BASE_VIEW_TITLEBAR_TAG,true);

        // A missing extra reads as 0, and the presenter is whatever PresenterEngine returns for
        // that ID.
        _presenterID = in.getIntExtra(BASE_VIEW_PRESENTER_TAG,0);
        _presenter = PresenterEngine.getPresenter(_presenterID);

        if(!bTitle)// otherwise we use the default
            requestWindowFeature(Window.FEATURE_NO_TITLE);// this must be set before setContentView

        // Without a presenter nothing can be bound, so the activity finishes and the rest of
        // setup, including reading the required permissions, is skipped.
        if(_presenter == null)
        {
            finish();
            return;
        }

        // Applies the subclass's getAssistDisabled choice to the content view.
        setAssistDisabled();

        // resource ID for layout
        if(in.hasExtra(BASE_VIEW_LAYOUT_TAG))
            setContentView(in.getIntExtra(BASE_VIEW_LAYOUT_TAG,0)); // this does not bind controls

        // landscape
        if(in.hasExtra(BASE_VIEW_CONTROL_LAND_TAG))
        {
            // Landscape bindings are read before portrait ones so setUpResourcePortrait can see
            // whether _controlMapLand is filled and leave listener binding to the landscape pass
            // when in landscape.
            ViewHashMap map = new ViewHashMap();
            Bundle bundle = in.getBundleExtra(BASE_VIEW_CONTROL_LAND_TAG);
            map.parseBundle(bundle);

            // Each entry maps a presenter model ID (key) to a resource ID (value).
            for(Entry<Integer,Integer> entry : map.getMap().entrySet())
                setUpResourceLandscape(entry.getKey(), entry.getValue());
        }

        // portrait
        if(in.hasExtra(BASE_VIEW_CONTROL_TAG))
        {
            ViewHashMap map = new ViewHashMap();
            Bundle bundle = in.getBundleExtra(BASE_VIEW_CONTROL_TAG);
            map.parseBundle(bundle);

            for(Entry<Integer,Integer> entry : map.getMap().entrySet())
                setUpResourcePortrait(entry.getKey(),entry.getValue());
        }

        // The handler is built only when the intent names a list adapter, and it receives the
        // whole intent.
        if(in.hasExtra("BaseView_ListAdapterTag")) // List adapter
            _adapterHandler = new BVAdapterHandler(in,this);


        // Read last, so onCreate can choose between starting at once and asking for permissions
        // first.
        _appPermissions = _presenter.getRequiredAppPermissions();
    }

    private List<AppPermission> _appPermissions;

    private boolean isMode(final ViewState modeToCheck)
    {
        return _viewState==modeToCheck;
    }

    /**
     * @param mode activemode
     * @param locked If true, will lock active/child state to mode.   Once force locked, further active commands are ignored.
     */
    private void setMode(final ViewState mode,
                         final boolean locked)
    {
        // After close called view can never be reopened or go active again.
        if((isMode(ViewState.Closed)))
            return;

        // An unlocked call always falls back to Active whatever mode is passed; for example
        // onActivityResult calls setMode(WithChild, false), which ends the WithChild state by
        // setting Active.
        _viewState = locked ? mode : ViewState.Active;
    }

    /**
     * @return {@code true} while business work is running or the view is closed or
     *         has a child open.  No further runnable should be started then.
     */
    @Override
    public final boolean isProcessing()
    {
        return ThreadLock.isProcessing() || isViewBusy();
    }

    @Override
    public boolean isViewBusy()
    {
        // Closed and WithChild both count as busy, and only Active lets work through; each busy
        // check also logs a warning.
        if((isMode(ViewState.Closed)) || (isMode(ViewState.WithChild)))
        {
            Logger.warning(LOG_TAG,"isProcessing() - ViewState");
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while business work runs or the view is closed or has a child, so
        // repeated presses during that time do nothing.
        if(isProcessing())
            return;

        if(_presenter != null)
        {
            // Back handling belongs to the presenter on the business thread; the activity itself
            // is not finished here.
            ThreadLock.postToBusiness(new BVRunnables.OnBackRunnable(this));
            // The click sound is cosmetic, so any failure reaching the decor view is swallowed;
            // the back action has already been posted.
            try
            {
                View view = this.getWindow().peekDecorView();
                if (view != null) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /*
     * BEGIN_METHOD {Overridden touch notification event}
     * Name		: onUserInteraction
     * Purpose	: Called to do activity timeout stuff with the ISystem timeout methods
     * Assumes	: ISystem methods to reset the timer work OK
     * Responds	: None
     * Notes	: Overridden from Activity
     * Returns	: void
     * END_METHOD
     */
    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Reset the timeout at most once per second
        if (System.currentTimeMillis() >= _lastUserInteractionInMillis + 1000)
        {
            _lastUserInteractionInMillis = System.currentTimeMillis();
            ((BaseApplication)getApplication()).getSystem().resetTimeoutService();
        }// if
    }// onUserInteraction


    /*
     * BEGIN_METHOD {Report key presses}
     * Name		: onKeyDown
     * Purpose	: Called when a key is pressed down
     * Returns	: boolean
     * END_METHOD
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent)
    {

        return super.onKeyDown(keyCode, keyEvent);
    }


    /*
     * BEGIN_METHOD {Pretty options menu}
     * Name		: onCreateOptionsMenu
     * Purpose	: Called when the options menu is being created
     * Responds	: true if options menu should be displayed
     * Notes	: overridden from Activity
     * Returns	: boolean
     * END_METHOD
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Framework items come first; custom items are added only when the framework agreed to
        // show a menu, and that same flag is returned.
        boolean didCreate = super.onCreateOptionsMenu(menu);

        if (didCreate)
            createOptionsMenu(menu);

        return didCreate;
    } // onCreateOptionsMenu()

    private void createOptionsMenu(Menu menu)
    {
        _menuHandler.setupMenu(menu);
    }

    public void showOptionsMenu()
    {
        // openOptionsMenu has to run on the UI thread, so business-thread callers go through this
        // post.
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                openOptionsMenu();
            }
        });
    }

    /** Starts a child view for the given presenter.
     *
     * @param viewType Will be called by framework to start the following view
     * @param nextPresenter Will be passed a valid ref to BaseView to construct a view.
     */
    @Override
    public void startView(final IViewType viewType,
                          final IBasePresenter nextPresenter)
    {
        // -1 for both animations makes overrideAnimation keep the default transition.
        startViewWithAnimation(viewType, nextPresenter, -1, -1);
    }

    @Override
    public final void startViewWithAnimation(final IViewType viewType,
                                             final IBasePresenter nextPresenter,
                                             final int animationIn,
                                             final int animationOut)
    {
        // While a child view is open, this view is busy.
        setMode(ViewState.WithChild, true);
        // WithChild is locked before the subclass launches the child, so input arriving during the
        // launch is already refused by isProcessing; onActivityResult unlocks it when the child
        // returns.
        startViewWithAnimationDerived(viewType, nextPresenter, animationIn, animationOut);
    }
    /**
     * Subclasses launch the activity for the child presenter; its return is handled by the default
     * branch of onActivityResult.
     */
    protected abstract void startViewWithAnimationDerived(final IViewType viewType, final IBasePresenter nextPresenter,
                                                          final int animationIn, final int animationOut);

    @Override
    public void close()
    {
        // -1 for both animations keeps the default transition.
        closeWithAnimation(-1, -1);
    }

    @Override
    public final void closeWithAnimation(final int animationIn, final int animationOut)
    {
        // A second close is a no-op, so the presenter is told about closing only once.
        if(isMode(ViewState.Closed))
        {
            Logger.info(LOG_TAG, "Close ignored for already closed view");
            return;
        }

        // Locking Closed first means setMode can never reopen the view and isProcessing refuses
        // all further work.
        setMode(ViewState.Closed, true);

        // The presenter is told on the calling thread, before the UI-thread runnable finishes the
        // activity.
        if(_presenter != null)
            _presenter.viewHasBeenClosed(true);

        // Finishing the activity and its transition happen on the UI thread.
        ThreadLock.postToUI(new BVRunnables.OnCloseWithAnimationRunnable(this, animationIn, animationOut));
    }

    /**
     * Maps framework animation IDs to the resource IDs that overridePendingTransition needs.
     */
    protected abstract int getAnimationResourceID(int animationId);

    /**
     * Helper to override animations.
     *
     * @param animationIn The animation to play when a new {@link Activity} is created
     * @param animationOut The animation to play when an {@link Activity} finishes
     */
    protected final void overrideAnimation(final int animationIn, final int animationOut)
    {
        // Either value of -1 keeps the platform default, so both must be given to override the
        // transition.
        if(animationIn == -1||animationOut==-1)
            return;

        overridePendingTransition(getAnimationResourceID(animationIn), getAnimationResourceID(animationOut));
    }

    //--------------------------------
    //------- Menu Options -----------
    //--------------------------------
    @Override
    public final void setupMenuItem(final int menuGroupId,
                                    final int itemId,
                                    final int order,
                                    final CharSequence title,
                                    final int icon,
                                    final boolean enabled)
    {
        // Forwarded to the menu handler created in onSetup.
        _menuHandler.addMenuItem(menuGroupId,itemId, order, title, icon, enabled);
    }

    @Override
    public final void setupMenuItem(final int menuGroupId,
                                    final int itemId,
                                    final int order,
                                    final CharSequence title,
                                    final int icon)
    {
        // This overload adds the item enabled.
        _menuHandler.addMenuItem(menuGroupId,itemId, order, title, icon, true);
    }

    @Override
    public final void changeMenuItemText(final int itemId,
                                         final CharSequence title)
    {
        _menuHandler.changeMenuItem(itemId,title);
    }
    //---------------------------------
    //---- Options Menu Submenus ------
    //---------------------------------
    @Override
    public final void setupSubMenuItem(final int menuId,
                                       final int menuGroupId,
                                       final int itemId,
                                       final int order,
                                       final CharSequence itemText,
                                       final boolean enabled)
    {
        _menuHandler.setupSubMenuItem(menuId, menuGroupId, itemId, order, itemText, enabled);
    }

    @Override
    public final void setupSubMenuItem(final int menuId,
                                       final int menuGroupId,
                                       final int itemId,
                                       final int order,
                                       final CharSequence itemText)
    {
        // This overload sets up the sub menu item enabled.
        setupSubMenuItem(menuId, menuGroupId, itemId, order, itemText, true);
    }
    //--------------------------------
    //---- Screen/Controls/Data-------
    //--------------------------------
    /*
     * BEGIN_METHOD {Get the Control Type}
     * Name		: getControlType
     * Purpose	: Return a value which corresponds to the type of a GUI Control
     * Notes	: This list is not complete...
     * Returns	: int
     * END_METHOD
     */
    private static
    int getControlType(final Object obj)
    {
        // Unknown, also returned for null, makes saveObject and restoreObject skip the control
        // entirely.
        int result = ControlType_Unknown;
        if (null != obj)
        {
            if(obj instanceof HComboBox)
                result = ControlType_HComboBox;
            // The order of the instanceof tests matters because the platform classes nest:
            // EditText and Button are TextViews, and RadioButton and CheckBox are Buttons, so the
            // narrower types are tested first and TextView last.
            if (obj instanceof HButtonTime)
                result = ControlType_TimeButton;
            else if (obj instanceof HLabel)
                result = ControlType_Label;
            else if (obj instanceof EditText)
                result = ControlType_EditText;
            else if (obj instanceof ImageButton)
                result = ControlType_ImageButton;
            else if (obj instanceof RadioButton)
                result = ControlType_RadioButton;
            else if (obj instanceof RadioGroup)
                result = ControlType_RadioGroup;
            else if (obj instanceof CheckBox)
                result = ControlType_CheckBox;
            else if (obj instanceof Button)
                result = ControlType_Button;
            else if (obj instanceof Spinner)
                result = ControlType_PullDown;
            else if (obj instanceof SeekBar)
                result = ControlType_SeekBar;
            else if (obj instanceof TextView)
                result = ControlType_TextView;
        }
        return result;
    }//getControlType()


    /*
     * BEGIN_METHOD {Setup resource Portrait}
     * Name		: setupResourcePortrait
     * Returns	: void
     * END_METHOD
     */
    private void setUpResourcePortrait(final int modelID,final int resourceID)
    {
        // The mapping is recorded even when no listeners are attached, so getResourceID can still
        // resolve the ID in either orientation.
        _controlMap.put(modelID,resourceID);
        // Only execute if no landscape mapping exists, or we're in portrait mode
        if((null==_controlMapLand) || (0==_controlMapLand.size()) || (UIUtilities.isPortraitOrientation(this))) {
            // A null view group means the lookup runs on the activity's own window.
            setupResource_aux(this, _presenter, null, modelID, resourceID);
        }
    }


    /*
     * BEGIN_METHOD {Setup resource Landscape}
     * Name		: setUpResourceLandscape
     * Returns	: void
     * END_METHOD
     */
    private void setUpResourceLandscape(final int modelID,final int resourceID)
    {
        // Created lazily, so null means no landscape layout was given; getControlMap and
        // setUpResourcePortrait rely on that.
        if(null==_controlMapLand)
            _controlMapLand = new HashMap<Integer,Integer>();

        _controlMapLand.put(modelID,resourceID);

        // Listeners are attached only while the device is in landscape; in portrait, the portrait
        // mapping binds them.
        if( ! UIUtilities.isPortraitOrientation(this)) {
            setupResource_aux(this, _presenter, null, modelID, resourceID);
        }
    }

    private void setupResource_aux(final IResourceLookup lookup,
                                   final IBasePresenter presenter,
                                   final ViewGroup viewGroup,
                                   final int modlelID,
                                   final int resourceID)
    {
        // A view group limits the search to that subtree, as setupResourceControlMap passes;
        // otherwise the whole activity is searched, and a view not found leaves testElement null
        // so no branch matches.
        View testElement = null;
        if (null != viewGroup)
            testElement = viewGroup.findViewById(resourceID);
        else
            testElement = findViewById(resourceID);

        // Tested first, so any control implementing IHTextInput gets the text watcher carrying its
        // model ID, whatever its class; its editor action listener is set with the same flag as
        // for plain EditTexts.
        if (testElement instanceof IHTextInput) {
            IHTextInput hTextInput = (IHTextInput) testElement;
            hTextInput.addTextChangedListener(new BVListeners.EditTextWatcher(this, lookup, presenter, modlelID));
            hTextInput.setOnEditorActionListener(new BVListeners.EditorActionListener(this, lookup, presenter, true));
        }
        else if (testElement instanceof EditText)
        {
            EditText editText = (EditText) testElement;
            // Plain EditTexts get no change watcher; their text is read on demand through
            // getEditText.
            UIUtilities.addSingleLineInputFilterIfNeeded(editText);
            editText.setOnEditorActionListener(new BVListeners.EditorActionListener(this, lookup, presenter, true));
        }
        else if (testElement instanceof ImageButton)
        {
            ((ImageButton)testElement).setOnClickListener(new BVListeners.ImageClickListener(this,lookup,presenter));
        }
        else if (testElement instanceof HRadioButton)
        {
            ((HRadioButton)testElement).setOnCheckedChangeListener(new BVListeners.CheckClickListener(this,lookup,presenter));
            ((RadioButton)testElement).setOnClickListener(new BVListeners.RadioClickListener(this,lookup,presenter));
        }
        else if (testElement instanceof RadioButton)
        {
            ((RadioButton)testElement).setOnClickListener(new BVListeners.RadioClickListener(this,lookup,presenter));
        }
        else if (testElement instanceof CheckBox)
        {
            ((CheckBox)testElement).setOnCheckedChangeListener(new BVListeners.CheckClickListener(this,lookup,presenter));
        }
        else if ((testElement instanceof HButtonDateTime) || (testElement instanceof HButtonDate) ||
                (testElement instanceof HButtonTime))
        {
            // Date and time buttons are matched before the generic clickable-View branch, so they
            // get the date/time listener rather than a plain click listener.
            testElement.setOnClickListener(new BVListeners.DateTimeClickListener(this,lookup,presenter));
        }
        else if (testElement instanceof SeekBar)
        {
            ((SeekBar)testElement).setOnSeekBarChangeListener(new BVListeners.SeekBarListener(this,lookup,presenter));
        }
        else if (testElement instanceof TabHost)
        {
            // setup() is called only while the tab widget has not been found, so binding the same
            // TabHost twice neither sets it up again nor adds a second tab listener.
            TabHost host = (TabHost)testElement;
            if(null == host.getTabWidget())
            {
                host.setup();
                host.setOnTabChangedListener(new BVListeners.TabChangedListener(this, lookup, presenter, modlelID));
            }
        }
        // Regular buttons must come AFTER CheckBox and RadioButton binding!
        else if ((testElement instanceof View) && !(testElement instanceof AdapterView<?>))
        {
            // AdapterViews are kept out of this generic branch so ListView and ExpandableListView
            // reach the list branches below; any other View, including containers, gets the button
            // listener only when it is clickable.
            View viewButton = testElement;
            if (viewButton.isClickable())
            {
                viewButton.setOnClickListener(new BVListeners.ButtonClickListener(this,lookup,presenter));
            }
        }
        else if (testElement instanceof ExpandableListView)
        {
            // One listener object handles child and group clicks, expand and collapse, and long
            // clicks for this list.
            ExpandableListView expandableListView = (ExpandableListView)testElement;
            BVListeners.ExpandableListener listShim = new BVListeners.ExpandableListener(this);
            expandableListView.setOnChildClickListener(listShim);
            expandableListView.setOnGroupClickListener(listShim);
            // Add group listeners to keep track of expanded/collapsed groups
            expandableListView.setOnGroupExpandListener(listShim);
            expandableListView.setOnGroupCollapseListener(listShim);
            //add listener for long click
            expandableListView.setOnItemLongClickListener(listShim);
            // The listener keeps a reference to the list it is attached to.
            listShim.setListView(expandableListView);
        }
        else if (testElement instanceof ListView)
        {
            // Flat lists report item clicks and long clicks through one shared listener.
            ListView listView = (ListView)testElement;
            BVListeners.ListItemListener listShim = new BVListeners.ListItemListener(this);
            listView.setOnItemClickListener(listShim);
            //add listener for long click
            listView.setOnItemLongClickListener(listShim);
        }
    }

    /*
     * BEGIN_METHOD {Register all resource specific binding}
     * Name		: setupResourceControlMap
     * Purpose	: Bind each control of the map, looked up inside the given view group, to its listeners
     * Returns	: void
     * END_METHOD
     */
    protected void setupResourceControlMap(final ViewGroup viewGroup, final
            ControlMap controlMap)
    {
        // Each entry uses the ControlMap's own presenter and the map itself as the resource
        // lookup, so these listeners report to that presenter rather than to this view's.
        Iterator<Entry<Integer,Integer>> mapIterator = controlMap.getMap().entrySet().iterator();

        while( mapIterator.hasNext() )
        {
            Entry<Integer,Integer> entry = mapIterator.next();
            int modelID = entry.getKey();
            int resourceID = entry.getValue();
            IBasePresenter presenter = controlMap.getPresenter();
            setupResource_aux(controlMap, presenter, viewGroup, modelID, resourceID);
        }
    }

    /*
     * BEGIN_METHOD {Interface implementation}
     * Name		: getIdFromResourceID
     * Purpose	: Maps an Android resource ID back to its presenter ID
     * Returns	: int
     * END_METHOD
     */
    @Override
    public final int getIdFromResourceID(final int resourceID)
    {
        // A reverse lookup done by a linear scan of the current orientation's map; if two model
        // IDs share a resource ID, whichever the HashMap iterates first is returned.
        if(resourceID != View.NO_ID)
        {
            Iterator<Entry<Integer,Integer>> mapIterator = getControlMap().entrySet().iterator();

            while( mapIterator.hasNext() )
            {
                Entry<Integer,Integer> entry = mapIterator.next();
                if (entry.getValue() == resourceID)
                {

                    return entry.getKey();
                }
            }
            // A real resource ID missing from the map is an error, while View.NO_ID maps back to
            // itself.
            throw new IllegalArgumentException( "Invalid resource ID=" +resourceID);
        }
        return View.NO_ID;
    }


    /*
     * BEGIN_METHOD {Interface implementation}
     * Name		: getResourceID
     * Purpose	: Maps a presenter ID to its Android resource ID
     * Returns	: int
     * END_METHOD
     */
    public
    int getResourceID(final int controlID)
    {
        // Portrait first, then landscape, whatever the current orientation; for example an ID
        // mapped only in landscape still resolves while in portrait.
        Integer integer = _controlMap.get(controlID);
        if(null == integer)
        {
            if(null != _controlMapLand)
                integer = _controlMapLand.get(controlID);
        }

        if(null != integer)
            return integer;

        Logger.error(LOG_TAG, "Presenter ID " +controlID+ " is not mapped to an Android resource ID.");
        // getControl checks for this value and returns null without searching the layout.
        return NO_RESOURCE_FOUND;
    }

    /**
     * Looks up the view bound to the given presenter control ID.
     */
    protected Object getControl(final int controlID)
    {
        // For unmapped IDs getResourceID has already logged the error, so null is returned without
        // a further lookup.
        final int resourceID = getResourceID(controlID);
        if (NO_RESOURCE_FOUND == resourceID)
            return null;

        // The view can be missing from the current layout, for example a control that only the
        // other orientation's layout has; that is logged and null is returned.
        final Object control = findViewById(resourceID);

        if (control == null) {
            Logger.warning("BaseView.getControl", "View ID " +resourceID+ " (presenter ID " +controlID+ ") not found.");
        }

        return control;
    }

    /**
     *
     * @param controlID
     * @param classType
     * @return The control cast to the expected type or null if the casting failed or the control could not be found.
     */
    public <T> T getControl(final int controlID,
                            final Class<T> classType)
    {
        // Error logging and null handling for the controlID is handled in getControl(int)
        final Object control = getControl(controlID);
        if(null == control)
            return null;

        try
        {
            // Class.cast throws rather than returning null for a wrong type, so the exception is
            // caught, logged with both types and turned into null.
            return classType.cast(control);
        }
        catch (ClassCastException ex)
        {
            Logger.error(LOG_TAG, HControlCastException.buildMsg(controlID, control, classType));
            // Null check should be done when calling this method.
            return null;
        }
    }

    @Override
    public IBasePresenter getPresenter()
    {
        return _presenter;
    }


    @Override
    public void setCheckButton(final int checkBox,
                               final boolean checkButtonBool)
    {
        // Setters post their work to the UI thread and return at once; the change is seen only
        // after the UI thread has run it.
        ThreadLock.postToUI(new BVRunnables.SetCheckButtonRunnable(this, checkBox, checkButtonBool));
    }

    @Override
    public boolean isChecked(final int checkBox)
    {
        // The runnable calls getCheckedActual on the UI thread, and its result is read only after
        // postToUIAndWait returns.
        final BVRunnables.GetCheckedRunnable runnable = new BVRunnables.GetCheckedRunnable(this, checkBox);

        ThreadLock.postToUIAndWait( runnable );
        return runnable.getResult().booleanValue();
    }

    Boolean getCheckedActual(final int checkBox){
        final Checkable checkableControl = this.getControl(checkBox, Checkable.class);
        // A missing or non-Checkable control reads as unchecked.
        return checkableControl != null && checkableControl.isChecked();
    }

    /**
     * Gets the edit text from a control.
     * Trims starting and ending whitespace in all cases.
     * Single line controls also strip embedded NL, CR, CRLF - these
     * are replaced with a space.
     *
     * @param controlID
     * @return
     */
    @Override
    public String getEditText(final int controlID)
    {
        final BVRunnables.GetEditTextRunnable runnable = new BVRunnables.GetEditTextRunnable(this, controlID);

        ThreadLock.postToUIAndWait(runnable);
        return runnable.getResult();
    }

    String getEditTextActual(final int controlID)
    {
        final boolean isOutText;
        final View control = getControl(controlID, View.class);
        final CharSequence charSequence;
        if(control instanceof EditText)
        {
            final EditText edit = (EditText)control;
            // Single line means neither multi-line flag is set in the input type; for example
            // plain TYPE_CLASS_TEXT gives true, and its line breaks are flattened below.
            isOutText = (edit.getInputType() & (InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE)) == 0;
            charSequence = edit.getText();
        }
        else if(control instanceof HComboBox)
        {
            final HComboBox comboBox = (HComboBox)control;
            // Combo box text is always handled as single line.
            isOutText = true;
            charSequence = comboBox.getText();
        }
        else
        {
            // Any other control, including null from a missing or unmapped ID, throws, so callers
            // must pass the ID of an EditText or HComboBox.
            throw new ClassCastException(HControlCastException.buildMsg(controlID, control, EditText.class, HComboBox.class));
        }

        if(charSequence != null)
        {
            // For example, text of a space, "one", CR, LF, LF, "two" and a space becomes "one
            // two": each run of breaks becomes one space, then the ends are trimmed.
            if(isOutText)
                return charSequence.toString().replaceAll("[\r\n]+"," ").trim();//Replaces all <cr/lf/crlf> with a single space
            return charSequence.toString().trim();
        }
        // A null text reads as the empty string, so this never returns null.
        return "";
    }

    @Override
    public void goToListPosition(final int listView,
                                 final int index)
    {
        // The two-argument form selects a flat list position; the three-argument form selects a
        // child inside an expandable list.
        ThreadLock.postToUI(new BVRunnables.SetListSelection(this, listView, index));
    }

    @Override
    public void goToListPosition(final int expandableListViewId,
                                 final int groupPosition,
                                 final int childPosition)
    {
        ThreadLock.postToUI(new BVRunnables.SetListSelection(this, expandableListViewId, groupPosition, childPosition));
    }


    @Override
    public void setText(final int textViewID,
                        final String textString)
    {
        // Null is posted as the empty string, so the runnable always receives text.
        ThreadLock.postToUI(new BVRunnables.SetTextRunnable(this, textString==null?"":textString, textViewID));
    }

    @Override
    public void setText(final int textViewID, final String text, final int textStyle) {
        ThreadLock.postToUI(new BVRunnables.SetTextRunnable(this, text==null?"":text, textViewID, textStyle));
    }

    /**
     * Used to render Html in a TextView.
     */
    @Override
    public void setTextHtml(final int textViewID,
                            final String html)
    {
        ThreadLock.postToUI(new BVRunnables.SetTextHtmlRunnable(this, html, textViewID));
    }

    @Override
    public void setTextColor(final int textViewID,
                             final int argbColor)
    {
        ThreadLock.postToUI(new BVRunnables.SetTextColorRunnable(this, textViewID, argbColor));
    }

    @Override
    public void setMaxLength(final int textViewID,
                             final int length)
    {
        ThreadLock.postToUI(new BVRunnables.SetMaxLengthRunnable(this, textViewID, length));
    }

    @Override
    public void setMaxDecimalPlaces(final int textViewID,
                                    final int decimalPlaces)
    {
        ThreadLock.postToUI(new BVRunnables.SetMaxDecimalPlacesRunnable(this, decimalPlaces, textViewID));
    }

    @Override
    public void addTab(final int tabHost,
                       final int panel,
                       final int order,
                       final String label)
    {
        ThreadLock.postToUI(new BVRunnables.AddTabRunnable(this, label, tabHost, panel, order));
    }

    @Override
    public void hideTab(final int tabHost,
                        final int panel,
                        final int order,
                        final String label)
    {
        ThreadLock.postToUI(new BVRunnables.HideTabRunnable(this, label, tabHost, panel, order));
    }

    @Override
    public void showTab(final int tabHost,
                        final int panel,
                        final int order,
                        final String label)
    {
        ThreadLock.postToUI(new BVRunnables.ShowTabRunnable(this, label, tabHost, panel, order));
    }

    @Override
    public void addTableRow(final int tableLayout,
                            final int rowLayout,
                            final boolean clickable,
                            final Object payload,
                            final IViewType viewType,
                            final IBasePresenter presenter)
    {
        // This form passes a null row number; the seven-argument form passes the caller's row
        // number.
        ThreadLock.postToUI(new BVRunnables.AddTableRow(this, tableLayout, rowLayout, clickable, payload,
                viewType, presenter, null));
    }

    @Override
    public void addTableRow(final int tableLayout,
                            final int rowLayout,
                            final boolean clickable,
                            final Object payload,
                            final IViewType viewType,
                            final IBasePresenter presenter,
                            final Integer rowNumber)
    {
        ThreadLock.postToUI(new BVRunnables.AddTableRow(this, tableLayout, rowLayout, clickable, payload,
                viewType, presenter, rowNumber));
    }

    @Override
    public void removeTableRows(final int tableLayout) {
        ThreadLock.postToUI(new BVRunnables.RemoveTableRows(this, tableLayout));
    }

    @Override
    public void removeTableRows(final int tableLayout, final IBaseView view) {
        // This overload posts RemoveTableRow with the given view, unlike the one-argument form,
        // which posts RemoveTableRows for the whole layout.
        ThreadLock.postToUI(new BVRunnables.RemoveTableRow(this, tableLayout, view));

    }

    @Override
    public void collapseTableRowColumn(final int tableLayout, final int columnToHide, final boolean shouldHide)
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                // The table is looked up when the runnable runs on the UI thread; a missing or
                // non-TableLayout control is skipped.
                final TableLayout table = getControl(tableLayout, TableLayout.class);
                if(table != null)
                {
                    table.setColumnCollapsed(columnToHide, shouldHide);
                }
            }
        });
    }

    @Override
    public void stretchTableRowColumns(final int tableLayout, final boolean shouldStretch)
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                // As above, a missing or non-TableLayout control is skipped.
                final TableLayout table = getControl(tableLayout, TableLayout.class);
                if(table != null)
                {
                    table.setStretchAllColumns(shouldStretch);
                }
            }
        });
    }

    @Override
    public void setTableRowText(final int tableRow,
                                final int index,
                                final int textViewId,
                                final String text) {
        ThreadLock.postToUI(new BVRunnables.SetTableRowText(this, tableRow, index, textViewId, text));
    }

    @Override
    public void setTableRowImage(final int tableLayout,
                                 final int rowLayout,
                                 final int imageButton,
                                 final int imageId) {
        ThreadLock.postToUI(new BVRunnables.SetTableRowImage(this, tableLayout, rowLayout, imageButton, imageId));
    }

    @Override
    public void setCurrentTab(final int tabHostId,
                              final int panelId)
    {
        ThreadLock.postToUI(new BVRunnables.SetCurrentTabRunnable(this, tabHostId, panelId));
    }

    @Override
    public void setDateTime(final int dateTimeView,
                            final HDateTime dateTime)
    {
        ThreadLock.postToUI(new BVRunnables.SetDateTimeRunnable(this, dateTime, dateTimeView));
    }

    @Override
    public void setHintOnEmptyText(final int id,
                                   final String hint)
    {
        ThreadLock.postToUI(new BVRunnables.SetHintOnEmptyRunnable(this, hint, id));
    }

    @Override
    public void setImage(final int imageID,
                         final int resourceID)
    {
        ThreadLock.postToUI(new BVRunnables.SetImageRunnable(this, resourceID, imageID));
    }

    @Override
    public void setVisible(final int itemID,
                           final VisibilityType visibilityType)
    {
        // Maps the framework visibility to Android's constants; anything other than VISIBLE or
        // INVISIBLE, including null, becomes GONE.
        int visibility = View.GONE;
        if(visibilityType == VisibilityType.VISIBLE)
            visibility = View.VISIBLE;
        else if(visibilityType == VisibilityType.INVISIBLE)
            visibility = View.INVISIBLE;
        else //  gone
            visibility = View.GONE;

        ThreadLock.postToUI(new BVRunnables.SetVisibleRunnable(this, visibility,
                itemID));
    }

    @Override
    public void setEnabled(final int controlID,
                           final boolean value)
    {
        ThreadLock.postToUI(new BVRunnables.SetEnabledRunnable(this, controlID, value));
    }

    @Override
    public void setComboBoxTextInputAllowed(final int comboBoxId, final boolean allowed)
    {
        ThreadLock.postToUI(new BVRunnables.SetComboTextEnabledRunnable(this, comboBoxId, allowed));
    }

    @Override
    public void setError(final int id, final String error)
    {
        ThreadLock.postToUI(new BVRunnables.SetErrorRunnable(this, id, error));
    }

    @Override
    public boolean getEnabled(final int controlID)
    {
        // Same pattern as isChecked: read on the UI thread, then returned once the wait ends.
        final BVRunnables.GetEnabledRunnable runnable = new BVRunnables.GetEnabledRunnable(this, controlID);

        ThreadLock.postToUIAndWait( runnable );
        return runnable.getResult().booleanValue();
    }

    Boolean getEnabledActual(final int controlID){
        final View control = this.getControl(controlID, View.class);
        // A missing control reads as disabled.
        return control != null && control.isEnabled();
    }

    @Override
    public void setProgressPercent(final int id,
                                   final int progress)
    {
        ThreadLock.postToUI(new BVRunnables.SetProgressRunnable(this, id, progress));
    }

    @Override
    public void setSeekBarPosition(final int id,
                                   final int position)
    {
        ThreadLock.postToUI(new BVRunnables.SetSeekPositionRunnable(this, id, position));
    }

    @Override
    public void setSeekBarMax(final int id,
                              final int max)
    {
        ThreadLock.postToUI(new BVRunnables.SetSeekMaxRunnable(this, id, max));
    }

    @Override
    public void setDropDownListSetSelection(final int id,
                                            final int selection)
    {
        // The two-argument form passes true for fireEvent.
        this.setDropDownListSetSelection(id, selection, true);
    }

    @Override
    public void setDropDownListSetSelection(final int id, final int selection, final boolean fireEvent)
    {
        ThreadLock.postToUI(new BVRunnables.SetDropDownListSelectionRunnable(this, id, selection));
    }

    @Override
    public String getDropDownListSelectedText(final int id)
    {
        // Read on the UI thread through getDropDownListSelectedTextActual.
        final BVRunnables.GetDropDownSelection runnable = new BVRunnables.GetDropDownSelection(this, id);
        ThreadLock.postToUIAndWait( runnable );
        return runnable.getResult();
    }

    String getDropDownListSelectedTextActual(final int id){
        final Spinner spinner = this.getControl(id, Spinner.class);
        if(spinner != null && spinner.getSelectedItem() != null)
        {
            return spinner.getSelectedItem().toString();
        }
        // Null when the spinner is missing, has the wrong type or has no selected item.
        return null;
    }

    @Override
    public void setDropDownListItems(final int id,
                                     final String[] items)
    {
        // A null or empty array becomes an empty list; this overload always selects index 0 and
        // marks the list required.
        ArrayList<String> itemsArray = new ArrayList<String>();
        if((null != items) && (items.length > 0))
            for(String item : items)
                itemsArray.add(item);

        setDropDownListItems(id, itemsArray,0, true);
    }

    @Override
    public void setDropDownListItems(final int id, final List<String> itemList, final int currentSelection, final boolean required)
    {
        // This overload passes no hint text.
        setDropDownListItems(id, itemList, currentSelection, required, null );
    }

    @Override
    public void setDropDownListItems(final int id, final List<String> itemList, final int currentSelection, final boolean required, final String hintText)
    {
        ThreadLock.postToUI(new BVRunnables.DropDownListItemsRunnable(this, id, itemList, currentSelection, required, hintText));
    }

    /**
     * @return The index of the selected item, or {@code -1} if nothing was selected.
     */
    @Override
    public int showContextMenu(final String title, final String[] items)
    {
        // An empty array returns -1 without showing anything; the array itself must not be null.
        if(items.length == 0)
            return -1;

        final SyncObject threadLock = ThreadLock;
        // The runnable shows the menu, and the selected index is read back from the shared
        // payload; a null payload is reported as -1.
        threadLock.postToUIAndWait(new BVRunnables.ContextMenuRunnable(this, title, items));
        if(threadLock.getPayload() == null)
            return -1;

        // The payload is cleared as it is read, so a later dialog does not see a stale value.
        return (Integer) threadLock.getAndRemovePayload();
    }

    /**
     * Shows the display items and returns the value at the same index as the selected item.
     */
    @Override
    public <U, V> U showContextMenu(final String title, final List<V> displayItems, final List<U> values)
    {
        // Values are picked by index, so null lists return null and lists of different sizes are
        // rejected.
        if(displayItems != null && values != null)
        {
            if(displayItems.size() != values.size())
            {
                Logger.warning(LOG_TAG, "showContextMenu: Two list sizes did not match: " + displayItems.size()
                        + " to " + values.size());
                return null;
            }

            // The result is handled both as an index and as the chosen display item.
            final Object selected = showContextMenu(title, displayItems);
            if(selected == null)
                return null;

            final int index;
            // An Integer is taken as the index; any other object is found in displayItems by its
            // last match, so display ["A","B","A"] with "A" chosen maps to values.get(2).
            if(selected instanceof Integer)
                index = (Integer) selected;
            else
                index = displayItems.lastIndexOf(selected);

            // An index outside the values, such as -1 when lastIndexOf finds nothing, is logged
            // and gives null.
            if(index >= 0 && index < values.size())
                return values.get(index);

            Logger.error(LOG_TAG, "Invalid index: " + index);
        }
        return null;
    }

    @Override
    public <U> U showContextMenu(final String title, final List<U> items)
    {
        // A null or empty list returns null without a menu; otherwise the array overload shows it.
        if(items != null && !items.isEmpty())
            return (U) showContextMenu(title, items.toArray());

        return null;
    }

    @Override
    public final <U> U showContextMenu(final String title, final U[] items)
    {
        if(items.length == 0)
            return null;

        final SyncObject threadLock = ThreadLock;
        threadLock.postToUIAndWait(new BVRunnables.ContextMenuRunnable(this, title, items));
        // Unlike the String[] overload, the payload is returned as it is, so an empty payload
        // gives null.
        return (U) threadLock.getAndRemovePayload();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The menu handler gets the first chance; items it does not handle fall back to the
        // framework.
        if(_menuHandler.onOptionSelect(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setZones(int presenterID, List<HPolygon> zones)
    {
        final List<HPolygon> localZones = zones;
        final int localPresenterID = presenterID;
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                setZonesUI(localPresenterID,localZones);
            }
        });
    }

    private void setZonesUI(int presenterID,List<HPolygon> zones)
    {
        // Each polygon becomes a ZoneRect carrying its label, id and centre marker flags.
        List<ZoneRect> zoneRects = new ArrayList<ZoneRect>();

        for (HPolygon zone: zones)
        {
            zoneRects.add(new ZoneRect(zone,zone.label, zone.id,zone.showCenterX,zone.showCenterDot ));
        }
        // getControl returns null for a missing or differently typed canvas, so the ID must name a
        // TouchCanvas in the current layout.
        TouchCanvas touchCanvas = getControl(presenterID, TouchCanvas.class);
        // The canvas reports touches back to this view, which forwards them through
        // notifyTouchedZones.
        touchCanvas.setTouchListener(this);
        touchCanvas.loadZones(zoneRects);
    }

    @Override
    public void notifyTouchedZones(List<Integer> zones)
    {
        // Touch callbacks arrive on the UI thread and are handed to the business thread for the
        // presenter.
        ThreadLock.postToBusiness(new BVRunnables.NotifyTouchedZones(this, zones));
    }

    @Override
    public void loadImage(int presenterID, String imageFileName)
    {
        // This overload passes -1 as the alpha.
        loadImage(presenterID,imageFileName, -1);
    }

    @Override
    public void loadImage(final int canvasID, final String filename, final int alpha)
    {
        final String imageName = filename;
        final int imageCanvasID = canvasID;
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                loadImageUI(imageCanvasID,imageName,alpha);
            }
        });
    }


    private void loadImageUI(int imageCanvasID, String imageName, int alpha)
    {
        TouchCanvas touchCanvas = getControl(imageCanvasID, TouchCanvas.class);
        touchCanvas.setAlpha(alpha);
        InputStream istr;
        Bitmap bm = null;

        try
        {
            // Images are read from the assets folder under woundguy with a .png suffix; for
            // example the name "front" opens woundguy/front.png.
            istr = getResources().getAssets().open("woundguy/" + imageName + ".png");
        }
        catch (IOException e)
        {
            Logger.warning(this.getClass().getSimpleName(), e);
            // A missing image falls back to the blank image and turns the zone bounding box on; if
            // even the blank image cannot be opened, nothing is loaded.
            try
            {
                istr = getResources().getAssets().open("woundguy/blank.png");
                setBoundingBoxVisible(imageCanvasID, true);
            }
            catch (IOException e1)
            {
                Logger.warning(this.getClass().getSimpleName(), e1);
                return ;
            }
        }

        // The bitmap is decoded and then re-encoded as PNG bytes because the canvas takes raw
        // bytes plus a format name; PNG is lossless, so the quality argument 0 does not lower
        // quality.
        bm = BitmapFactory.decodeStream(istr);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
        touchCanvas.loadImage(bos.toByteArray(),"png");
    }

    @Override
    public void setTouchable(int imageCanvasID, boolean touchable)
    {
        final boolean t = touchable;
        final int canvas = imageCanvasID;
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                TouchCanvas view = getControl(canvas,TouchCanvas.class);
                view.setTouchable(t);
            }
        });
    }

    @Override
    public void setBoundingBoxVisible(int imageCanvasID, boolean visible)
    {
        final boolean v = visible;
        final int canvas = imageCanvasID;
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                TouchCanvas view = getControl(canvas,TouchCanvas.class);
                view.showZonesRect(v);
            }
        });
    }


    /**
     * Per-account densities below this value are raised to it and the stored setting is rewritten.
     */
    private static final int APP_SCREEN_DENSITY_LOWER_BOUND = 1;

    @Override
    public void updateScreenDensity()
    {
        // These are the live display metrics of the resources; their density field is overwritten
        // below.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        BaseApplication app = (BaseApplication)getApplication();

        synchronized(BaseView.class)
        {
            // Only the first call in the process captures the device's own density, and it is
            // stored as the default setting when none is stored yet.
            if(_screenDensity == null)
            {
                _screenDensity = metrics.density;
                String supposedToBeDefaultScreenDenisty = app.getSettings() != null
                        ? app.getSettings().getValue("ScreenDensityDefault", ISettings.SettingType.CONFIGPERACCOUNT)
                        : null;

                if(app.getSettings() != null && (supposedToBeDefaultScreenDenisty == null)){
                    app.getSettings().setValue("ScreenDensityDefault", String.valueOf(_screenDensity), ISettings.SettingType.CONFIG);
                }
            }
        }


        // Check to see if we have a CONFIGPERACCOUNT setting.
        // If we do, override the screen density with this value!
        if(app.getSettings() != null)
        {
            // A per-account ScreenDensity overrides the captured value; for example a stored 0.75
            // is raised to 1.0 and saved back as "1.0", while 1.5 is used as it is.
            Float setting = Utilities.parseFloat(app.getSettings().getValue("ScreenDensity", ISettings.SettingType.CONFIGPERACCOUNT));
            if(setting!=null) {
                if(setting < APP_SCREEN_DENSITY_LOWER_BOUND)
                {
                    setting = Float.valueOf(APP_SCREEN_DENSITY_LOWER_BOUND);
                    app.getSettings().setValue("ScreenDensity", "1.0", ISettings.SettingType.CONFIGPERACCOUNT);//reset to default
                }

                synchronized(BaseView.class)
                {
                    _screenDensity = setting;
                }
            }
        }

        synchronized(BaseView.class)
        {
            // The chosen density is written into the metrics and pushed through
            // updateConfiguration, so views inflated afterwards use it.
            metrics.density = _screenDensity;
        }

        Configuration config = getResources().getConfiguration();
        getBaseContext().getResources().updateConfiguration(config,metrics);
    }

    @Override
    public void launchAndroidDisplaySettingsMenu()
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it, and the SETTINGS_REQUEST result is ignored in onActivityResult.
                    Intent i = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(i,SETTINGS_REQUEST);
                }
                catch(Exception e)
                {
                    // Any failure to open the settings screen is logged and reported to the user
                    // through showNotification.
                    Logger.warning(this.getClass().getSimpleName(),e);
                    showNotification("Sorry, unable to perform font size change.");
                }
            }
        });
    }

    @Override
    public void setMapListener(IMapAPI newListener)
    {
        _mapListener = newListener;
    }

    @Override
    public FileOutputStream createReadableOutputStream(String fileName)
            throws FileNotFoundException
    {
        // MODE_PRIVATE creates the file in app-private storage, or replaces its contents if it
        // already exists.
        return openFileOutput(fileName, Context.MODE_PRIVATE);
    }

    //----------------------------------
    //---- To implement in subclass ----
    //----------------------------------
    /*
     * BEGIN_METHOD {Create control mapping}
     * Name		: createControlMapping
     * Purpose	: Called to create and return a control mapping for this view/presenter
     * Returns	: ControlMap(or null if none)
     * END_METHOD
     */
    public abstract ControlMap createControlMapping(IViewType viewType, IBasePresenter presenter);
    //---------------------------------

    /**
     * Maps a framework image ID to the Android drawable resource ID.
     */
    public abstract int getImageResourceID(int imageID);

    public Context getContext()
    {
        return this;
    }

    /**
     * @return {@code 0} to use the default.
     */
    protected int getSpinnerRowResource()
    {
        return 0;
    }

    /**
     * @return {@code true} to block the assist feature for this view.
     */
    protected abstract boolean getAssistDisabled();

    @Override
    public void updateProgressDialog(final int progress)
    {
        // Repeated values are dropped so only changes reach the UI thread, and the assignment
        // inside the call records the new value before posting; for example 10, 10, 11 posts
        // twice.
        if(progress != _lastProgress)
        {
            ThreadLock.postToUI(new BVRunnables.UpdateProgressDialogRunnable(_lastProgress = progress));
        }
    }

    private static void saveObject(final Bundle outState,
                                   final Object obj,
                                   final int controlID)
    {
        // Values are keyed by the control's resource ID as a string, with visibility and enabled
        // state under "ID_VISIBLE" and "ID_ENABLED"; resource 42, for example, writes "42",
        // "42_VISIBLE" and "42_ENABLED".
        final int type = getControlType(obj);
        switch (type)
        {
            case ControlType_EditText:
            {
                final EditText editText = (EditText)obj;
                final String saveText = editText.getText().toString();
                outState.putString(Integer.toString(controlID), saveText );
                break;
            }
            case ControlType_Label:
            {
                final HLabel label = (HLabel)obj;
                final String saveText = label.getText().toString();
                outState.putString( Integer.toString(controlID), saveText );
                break;
            }
            case ControlType_Button:
            {
                // Buttons carry no value; only their visibility and enabled state are saved below.
                break;
            }
            case ControlType_TimeButton:
            {
                final HButtonTime timeButton = (HButtonTime)obj;
                final String saveText  = timeButton.getText().toString();
                outState.putString( Integer.toString(controlID), saveText );
                break;
            }
            case ControlType_TextView:
            {
                final TextView textView = (TextView)obj;
                final String saveText = textView.getText().toString();
                outState.putString( Integer.toString(controlID), saveText );
                break;
            }
            case ControlType_RadioButton:
            {
                final RadioButton radioButton = (RadioButton)obj;
                final boolean radioChecked = radioButton.isChecked();
                outState.putBoolean( Integer.toString(controlID), radioChecked );
                break;
            }
            case ControlType_CheckBox:
            {
                final CheckBox checkButton = (CheckBox)obj;
                final boolean checkBoxSet = checkButton.isChecked();
                outState.putBoolean( Integer.toString(controlID), checkBoxSet );
                break;
            }
            case ControlType_PullDown:
            {
                final Spinner spinner = (Spinner)obj;
                final int selectedIndex  = spinner.getSelectedItemPosition();
                outState.putInt( Integer.toString(controlID), selectedIndex );
                break;
            }
            case ControlType_Unknown:
            default:
                break;
        }

        // Unknown types get nothing saved, not even visibility.
        if (type != ControlType_Unknown &&
            obj instanceof View) {
            final View neededView = (View)obj;
            final int visibleState = neededView.getVisibility();
            outState.putInt(controlID + "_VISIBLE", visibleState);
            final boolean enabledState = neededView.isEnabled();
            outState.putBoolean(controlID + "_ENABLED", enabledState);
        }
    } //saveObject()

    private void restoreObject(final Bundle inState,
                               final int controlID)
    {
        // The ID is the resource ID used as the save key; a view missing from the current layout,
        // for example after rotating to a layout without it, is skipped.
        final View foundObject = findViewById(controlID);
        if(null == foundObject)
            return;

        final int type = getControlType(foundObject);
        switch (type)
        {
            case ControlType_EditText:
            {
                final EditText editText = (EditText)foundObject;
                // getString gives null when nothing was saved under the key, and that null is
                // passed to setText.
                final String restoreText = inState.getString( Integer.toString(controlID) );
                editText.setText(restoreText);
                break;
            }
            case ControlType_Label:
            {
                final HLabel label = (HLabel)foundObject;
                final String restoreText = inState.getString( Integer.toString(controlID) );
                label.setText(restoreText);
                break;
            }
            case ControlType_Button:
            {
                break;
            }
            case ControlType_TimeButton:
            {
                final HButtonTime timeButton = (HButtonTime)foundObject;
                final String restoreText = inState.getString( Integer.toString(controlID) );
                timeButton.setText(restoreText);
                break;
            }
            case ControlType_TextView:
            {
                final TextView textView = (TextView)foundObject;
                final String restoreText = inState.getString( Integer.toString(controlID) );
                textView.setText(restoreText);
                break;
            }
            case ControlType_PullDown:
            {
                // Spinner contents and selection come back through the spinner holder in
                // restoreControlBundle rather than here.
                break;
            }
        }

        // getInt and getBoolean default to 0 and false when a key is missing, which means VISIBLE
        // and disabled.
        if (type != ControlType_Unknown) {
            foundObject.setVisibility(inState.getInt(controlID + "_VISIBLE"));
            foundObject.setEnabled(inState.getBoolean(controlID + "_ENABLED"));
        }
    }//restoreObject()

    /**
     * Saves the control mappings, spinner state and list positions, restored through
     * {@link #onRestoreInstanceState(Bundle)}
     *
     * @param outState The bundle to write into
     */
    private void saveControlBundle(final Bundle outState)
    {
        // Nothing is saved for a closed view
        if(isMode(ViewState.Closed))
        {
            return;
        }

        // Written under the same key that onSetup reads from the intent.
        final ViewHashMap portraitBundle = new ViewHashMap();
        for (Entry<Integer,Integer> entry : _controlMap.entrySet())
            portraitBundle.put(entry.getKey(), entry.getValue());

        outState.putBundle(BASE_VIEW_CONTROL_TAG, portraitBundle.getBundle());

        final ViewHashMap landscapeBundle = new ViewHashMap();
        for (Entry<Integer,Integer> entry : _controlMap.entrySet())
            landscapeBundle.put(entry.getKey(), entry.getValue());

        outState.putBundle(BASE_VIEW_CONTROL_LAND_TAG, landscapeBundle.getBundle());


        if(_spinnerHolder != null)
            outState.putBundle(BASE_VIEW_SPINNER_TAG, _spinnerHolder.getBundle());

        // write the list information
        outState.putInt(BASE_VIEW_GROUP_POSITION_TAG, _savedGroupPosition);
        outState.putInt(BASE_VIEW_CHILD_POSITION_TAG, _savedChildPosition);
        // A null array is stored as null and read back as null by restoreControlBundle.
        outState.putBooleanArray(BASE_VIEW_EXPANDED_GROUPS_TAG, _expandedGroups);
    }

    /**
     * Restores spinner state and list positions saved by {@link #saveControlBundle(Bundle)}
     *
     * @param inState The bundle to read from
     */
    private void restoreControlBundle(final Bundle inState)
    {
        // Spinner items are replayed through setDropDownListItems, which only posts to the UI
        // thread, so the lists are refilled after this method returns.
        if(inState.containsKey(BASE_VIEW_SPINNER_TAG))
        {
            final Bundle bundle = inState.getBundle(BASE_VIEW_SPINNER_TAG);
            _spinnerHolder = new SpinnerHolder(bundle);
            for(Entry<Integer,Integer> entry : getControlMap().entrySet())
            {
                // Only HSpinner controls in the current orientation's map that have a saved entry
                // are refilled.
                if(findViewById(entry.getValue()) instanceof HSpinner)
                {
                    if(_spinnerHolder.getMapping().containsKey(entry.getKey()))
                    {
                        final List<String> list = Arrays.asList(_spinnerHolder.getMapping().get(entry.getKey()));

                        final int selected = _spinnerHolder.getSelection(entry.getKey().intValue());
                        final boolean required = _spinnerHolder.getRequired(entry.getKey().intValue());
                        setDropDownListItems(entry.getKey().intValue(), list, selected, required);
                    }
                }
            }
        }

        // read the list information
        _savedGroupPosition = inState.getInt(BASE_VIEW_GROUP_POSITION_TAG, -1);
        _savedChildPosition = inState.getInt(BASE_VIEW_CHILD_POSITION_TAG, -1);
        _expandedGroups = inState.getBooleanArray(BASE_VIEW_EXPANDED_GROUPS_TAG);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // store the current scroll positions of all list views
        for (Entry<Integer,Integer> entry : getControlMap().entrySet())
        {
            // List positions are captured first, so saveControlBundle writes the current positions
            // rather than ones left from an earlier stopAdapter.
            final View controlObj = findViewById(entry.getValue());
            if (controlObj instanceof ListView)
            {
                saveListState((ListView)controlObj);
            }
        }

        saveControlBundle(outState);

        // save the state of each bound control
        final Iterator<Entry<Integer,Integer>> mapIterator = getControlMap().entrySet().iterator();

        while( mapIterator.hasNext() )
        {
            final Entry<Integer,Integer> entry = mapIterator.next();
            final int resourceID = entry.getValue();
            final View controlObj = findViewById(resourceID);
            if (null != controlObj)
            {
                // Controls are saved by resource ID, not model ID, which matches the key
                // restoreObject reads.
                saveObject(outState, controlObj, resourceID);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inState)
    {
        super.onRestoreInstanceState(inState);

        // Spinners and list positions are restored before each control's own value and state.
        restoreControlBundle(inState);

        final Iterator<Entry<Integer,Integer>> mapIterator = getControlMap().entrySet().iterator();

        while( mapIterator.hasNext() )
        {
            final Entry<Integer,Integer> entry = mapIterator.next();
            final int resourceID = entry.getValue();
            final View controlObj = findViewById(resourceID);
            if (null != controlObj)
            {
                restoreObject(inState, resourceID);
            }
        }
    }

    @Override
    public void showNotification(final CharSequence message)
    {
        ThreadLock.postToUI(new BVRunnables.ShowNotificationRunnable(this, message));
    }

    @Override
    public void showNotification(Object message)
    {
        // The message must not be null, because toString is called here on the calling thread
        // before posting.
        ThreadLock.postToUI(new BVRunnables.ShowNotificationRunnable(this, message.toString()));
    }

    @Override
    public void showMessageBox(final String msg)
    {
        // A single Dismiss button and no icon; the pressed button is not used.
        showMessageBox(msg, new String[]{ DISMISS_BUTTON_TEXT }, IBaseView.IconType.NONE );
    }

    @Override
    public void showMessageBox(final String msg, IconType iconType)
    {
        showMessageBox(msg, new String[]{ DISMISS_BUTTON_TEXT }, iconType );
    }

    @Override
    public void showMessageBox(final String title, final String msg, IconType iconType)
    {
        showMessageBox(title, msg, new String[]{ DISMISS_BUTTON_TEXT }, iconType );
    }

    @Override
    public <U> U showMessageBox(final String msg, final U[] buttons, final IconType iconType)
    {
        return showMessageBox(null, msg, buttons, iconType);
    }

    @Override
    public <U> U showMessageBox(final String title, final String msg, final U[] buttons, final IconType iconType)
    {
        final int nButtons = buttons.length;
        final String[] array = new String[nButtons];
        for(int i = 0; i < nButtons; i++)
        {
            U button = buttons[i];
            // Buttons are shown by their toString, with null buttons as empty labels, and the
            // pressed index maps back to the original object.
            array[i] = button != null ? buttons[i].toString() : "";
        }

        final int index = showMessageBox(title, msg, array, iconType);
        // -1 from the dialog gives null.
        if(index == -1)
        {
            return null;
        }
        else if(index > nButtons)
        {
            return null;
        }
        return buttons[index];
    }

    /**
     * Displays a message box with the indicated buttons on an alertDlg box.
     *
     * @param msg The message to display
     * @param blockingButtons The buttons you wish to use on the alerDlg
     * @return The index of the button that was pressed
     */
    protected int showMessageBox(final String title, final String msg, final String[] blockingButtons, final IconType iconType)
    {
        // Different icons are kept for Error, Warning, Question and Information
        int iconID = 0;
        // A caller's title wins; otherwise each icon type supplies a default title, and NONE keeps
        // icon 0 and the caller's title. The numbers are framework image IDs resolved by the
        // subclass in getImageResourceID.
        String titleID = title;
        switch (iconType) {
            case ERROR:
                iconID = getImageResourceID(304);
                if (titleID == null)
                    titleID = "Error!";
                break;
            case WARNING:
                iconID = getImageResourceID(303);
                if (titleID == null)
                    titleID = "Warning!";
                break;
            case QUESTION:
                iconID = getImageResourceID(301);
                if (titleID == null)
                    titleID = "Confirmation";
                break;
            case INFORMATION:
                iconID = getImageResourceID(302);
                if (titleID == null)
                    titleID = " ";
                break;
            default:
                break;
        }

        // The message is logged with the icon type name as a prefix, unless the type is NONE.
        Logger.info("Msg", (iconType== IconType.NONE?"":iconType.name()+": ")+msg);

        // The box is built on the calling thread and shown on the UI thread; the same box comes
        // back through the shared payload with its result once the wait ends.
        final HCHBMsgBox msgBox = new HCHBMsgBox(this, titleID, msg, blockingButtons, iconID);

        ThreadLock.postToUIAndWait(new BVRunnables.ShowMessageBoxRunnable(this, msgBox));
        final HCHBMsgBox finishedBox = (HCHBMsgBox) ThreadLock.getAndRemovePayload();
        final int result = finishedBox.getResult();
        // Results outside the button range, such as -1, are logged as numbers; otherwise the
        // pressed button's text is logged.
        if(result < 0 || result >= blockingButtons.length)
        {
            Logger.info("Msg", "Result="+result);
        }
        else
        {
            Logger.info("Msg", "Result="+blockingButtons[result]);
        }
        return result;
    }

    @Override
    public int selectFromSingleChoiceList(final String title, final CharSequence[] items, final int defaultSelected)
    {
        return selectFromSingleChoiceList(title, items, defaultSelected, -1);
    }

    @Override
    public int selectFromSingleChoiceList(final String title, final CharSequence[] items, final int defaultSelected, final int icon)
    {
        // The icon, including the default -1 from the three-argument overload, goes through
        // getImageResourceID like any other image ID.
        final HCHBMsgBox msgBox = new HCHBMsgBox(this, title, items, defaultSelected, getImageResourceID(icon));

        ThreadLock.postToUIAndWait(new BVRunnables.ShowMessageBoxRunnable(this, msgBox));
        final HCHBMsgBox finishedBox = (HCHBMsgBox) ThreadLock.getAndRemovePayload();

        return finishedBox.getResult();
    }

    @Override
    public List<PickerItem> selectFromMultipleList(final String title,
                                                     final String secTitle,
                                                     final List<PickerItem> items,
                                                     final boolean allowOther)
    {
        return null;
    }

    @Override
    public List<MutuallyExclusivePickerItem> selectFromMutuallyExclusiveMultipleList(final String title,
                                                              final String secTitle,
                                                              final List<MutuallyExclusivePickerItem> exclusiveItems)
    {
        return null;
    }

    @Override
    public void setTitle(final String title)
    {
        ThreadLock.postToUI(new BVRunnables.SetTitleRunnable(this, title));
    }

    @Override
    public void refreshList(final int listId, final int groupPosition)
    {
        ThreadLock.postToUI(new BVRunnables.RefreshListRunnable(this, listId, groupPosition));
    }

    @Override
    public void refreshList(final int listId, final int groupPosition, final int childPosition)
    {
        ThreadLock.postToUI(new BVRunnables.RefreshListRunnable(this, listId, groupPosition, childPosition));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any returning child unlocks the WithChild state back to Active before its result is
        // dispatched.
        setMode(ViewState.WithChild, false);
        switch(requestCode)
        {
            case BaseView.PICKER_REQUEST:
            {
                List<PickerItem> payload = null;
                if(resultCode != BasePresenter.ResultCodes.Cancel.Code)
                {
                    //get the payload
                    final String[] yesValue = intent.getStringArrayExtra("items");
                    payload = new ArrayList<PickerItem>();
                    for(String yes : yesValue)
                        payload.add(new PickerItem(yes));
                }
                // A cancelled picker leaves a null payload; otherwise each returned string becomes
                // a PickerItem. The business thread is notified in both cases so it can read the
                // payload.
                ThreadLock.setPayload(payload);
                ThreadLock.notifyBusiness();
                break;
            }
            case BaseView.MUTUALLY_EXCLUSIVE_PICKER_REQUEST:
            {
                List<MutuallyExclusivePickerItem> payload = null;
                if(resultCode != BasePresenter.ResultCodes.Cancel.Code)
                {
                    //get the payload
                    final String[] yesValue = intent.getStringArrayExtra("items");
                    payload = new ArrayList<MutuallyExclusivePickerItem>();
                    for(String yes : yesValue)
                        payload.add(new MutuallyExclusivePickerItem(yes));
                }
                // Same flow as PICKER_REQUEST, but producing MutuallyExclusivePickerItem objects.
                ThreadLock.setPayload(payload);
                ThreadLock.notifyBusiness();
                break;
            }
            case BaseView.MULTISELECT_REQUEST:
            case BaseView.SETTINGS_REQUEST:
                // nothing to do
                break;
            case BaseView.MAPS_REQUEST:
                // Addresses are delivered only on RESULT_OK with a listener set; entries that are
                // not IAddress are dropped, and a missing or non-ArrayList extra delivers nothing.
                if((resultCode == RESULT_OK) && (_mapListener != null))
                {
                    ArrayList<IAddress> result = new ArrayList<IAddress>();
                    final Serializable extraAsObj = intent.getSerializableExtra("returned_addresses");
                    if (extraAsObj instanceof ArrayList)
                    {
                        final ArrayList extraAsArray = (ArrayList) extraAsObj;
                        for (Object a : extraAsArray) {
                            if (a instanceof IAddress) {
                                result.add((IAddress)a);
                            }
                        }
                        _mapListener.onMapActivityResult(result);
                    }
                }
                break;


            default:
            {// This presumes the default request type is a presenter.
                // A null intent is logged and ignored, since the child's presenter ID cannot be
                // read without it.
                if (null == intent)
                {
                    Logger.error(this.getClass().getSimpleName(), "Null intent.  requestCode=" + requestCode +
                                    ", resultCode=" + resultCode);
                    break;
                }
                // The child's presenter is found by the ID the child was launched with, removed
                // from the engine by its hash code, and then reported to this view's presenter on
                // the business thread.
                final int childPresenterTag = intent.getIntExtra(BASE_VIEW_PRESENTER_TAG, 0);
                final IBasePresenter childPresenter = PresenterEngine.getPresenter(childPresenterTag);
                PresenterEngine.removePresenter(childPresenter.hashCode());
                Logger.verbose(this.getClass().getSimpleName(), "Close " + childPresenter.getClass().getSimpleName());
                ThreadLock.postToBusiness(new BVRunnables.ChildFinishedRunnable(this, childPresenter));
                break;
            }
        }// switch
    }

    @Override
    public void expandListViewGroup(final int expandableListViewId, final int groupNumber)
    {
        ThreadLock.postToUI(new BVRunnables.ExpandListViewRunnable(this, expandableListViewId, groupNumber));
    }

    @Override
    public void collapseListViewGroup(final int expandableListViewId, final int groupNumber)
    {
        ThreadLock.postToUI(new BVRunnables.CollapseListViewRunnable(this, expandableListViewId, groupNumber));
    }

    @Override
    public void collapseListViewAllGroups(final int expandableListViewId)
    {
        ThreadLock.postToUI(new BVRunnables.CollapseAllListViewRunnable(this, expandableListViewId));
    }

    @Override
    public void startWorkInProgress(final String title, final String msg, final DialogInterface.OnCancelListener cancelDlgListener)
    {
        ThreadLock.postToUI(new BVRunnables.StartWorkInProgressRunnable(this, title, msg,
                cancelDlgListener));
    }

    @Override
    public void startWorkInProgress(final String title, final String msg)
    {
        ThreadLock.postToUI(new BVRunnables.StartWorkInProgressRunnable(this, title, msg));
    }

    @Override
    public void startWorkInProgress(final String msg)
    {
        startWorkInProgress("Please Wait", msg);
    }

    @Override
    public void finishWorkInProgress()
    {
        ThreadLock.postToUI(new BVRunnables.FinishWorkInProgressRunnable());
    }

    @Override
    public void startProgressDialog(final String title, final String textMessage)
    {
        ThreadLock.postToUI(new BVRunnables.StartProgressDialogRunnable(this, title, textMessage));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        final SyncObject threadLockObject = ThreadLock;

        // A dialog still held in the shared payload is dismissed, or the date picker paused, so it
        // is not left attached to a paused window; onResume brings it back, and locking is
        // disabled while paused.
        if (threadLockObject.getPayload() instanceof HCHBMsgBox)
        {
            ((HCHBMsgBox) threadLockObject.getPayload()).dismiss();
        }
        else if (threadLockObject.getPayload() instanceof HAlertDialog)
        {
            ((HAlertDialog)threadLockObject.getPayload()).dismiss();
        }
        else if (threadLockObject.getPayload() instanceof HProgressDialog)
        {
            ((HProgressDialog)threadLockObject.getPayload()).dismiss();
        }
        else if (threadLockObject.getPayload() instanceof HDateTimePicker)
        {
            ((HDateTimePicker)threadLockObject.getPayload()).pause();
        }

        ((BaseApplication)getApplication()).canLock(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final SyncObject threadLock = ThreadLock;
        // Re-attaches whichever dialog is in the shared payload to this activity instance, which
        // may differ from the one that paused, for example after a rotation.
        if (threadLock.getPayload() instanceof HCHBMsgBox)
        {
            ((HCHBMsgBox) threadLock.getPayload()).resume(this);
        }
        else if (threadLock.getPayload() instanceof HAlertDialog)
        {

            final HAlertDialog dialog = (HAlertDialog) threadLock.getPayload();

            dialog.getDialog().setOwnerActivity(this);  //change the reference in the case the old one is no longer valid
            dialog.show();
        }
        else if (threadLock.getPayload() instanceof HProgressDialog)
        {
            ((HProgressDialog)threadLock.getPayload()).show(this);
        }
        else if (threadLock.getPayload() instanceof HDateTimePicker)
        {
            ((HDateTimePicker)threadLock.getPayload()).resume(this);
        }

        final BaseApplication application = (BaseApplication)getApplication();
        // Locking is allowed again once the view is visible, the timeout restarts, and the lock
        // screen is shown if the application locked while away.
        application.canLock(true);
        //Restart the timeout service every time the user resume app
        application.getSystem().startTimeoutService();

        if(application.isLocked())
        {
            application.getSystem().showLockScreen();
        }
    }

    @Override
    public void startMultiSelect(final int presenterID, final IMultiSelectTypes multiType)
    {
        DBG.Assert(true);
    }

    @Override
    public final void setEnableMenuItem(final int menuItemId, final boolean enable)
    {
        _menuHandler.setEnableMenuItem(menuItemId, enable);
    }

    private HDateTime pickDateTime(final HDateTime inDate,
                                   final HDateTime minDate,
                                   final HDateTime maxDate,
                                   final IBaseView.DateTimePickerMode mode,
                                   final boolean allowNull)
    {
        final HDateTimePicker dialog = new HDateTimePicker(this, mode, inDate, minDate, maxDate, allowNull);

        ThreadLock.postToUIAndWait(new BVRunnables.DateTimePickerRunnable(dialog));

        final HDateTimePicker datetime = (HDateTimePicker) ThreadLock.getAndRemovePayload();
        // The picker comes back through the payload, and its Result value is cast to HDateTime.
        return (HDateTime) datetime.Result.value;
    }

    private HDateTime pickDateTime(final HDateTime inDate,
                                   final HDateTime minDate,
                                   final HDateTime maxDate,
                                   final IBaseView.DateTimePickerMode mode,
                                   final boolean allowNull,
                                   final boolean allowBlank)
    {
        // Same flow as the five-argument form, with allowBlank added.
        final HDateTimePicker dialog = new HDateTimePicker(this, mode, inDate, minDate, maxDate, allowNull, allowBlank, false);

        ThreadLock.postToUIAndWait(new BVRunnables.DateTimePickerRunnable(dialog));

        final HDateTimePicker datetime = (HDateTimePicker) ThreadLock.getAndRemovePayload();
        return (HDateTime) datetime.Result.value;
    }

    @Override
    public final HDateTime pickDate(final HDateTime inDate, final HDateTime minDate, final HDateTime maxDate)
    {
        return pickDateTime(inDate, minDate, maxDate, IBaseView.DateTimePickerMode.DATE, true);
    }

    @Override
    public final HDateTime pickDate(final HDateTime inDate, final HDateTime minDate, final HDateTime maxDate, boolean allowBlank)
    {
        return pickDateTime(inDate, minDate, maxDate, IBaseView.DateTimePickerMode.DATE, true, allowBlank);
    }

    @Override
    public final HDateTime pickDateTime(final HDateTime inDate, final HDateTime minDate, final HDateTime maxDate, final boolean allowNull)
    {
        return pickDateTime(inDate, minDate, maxDate, IBaseView.DateTimePickerMode.DATETIME, allowNull);
    }

    @Override
    public final HDateTime pickTime(final HDateTime inDate, final HDateTime minDate, final HDateTime maxDate)
    {
        // Time picking passes false for allowNull, while pickDate passes true.
        return pickDateTime(inDate, minDate, maxDate, IBaseView.DateTimePickerMode.TIME, false);
    }

    @Override
    public final void checkGroupRadioButton(final int groupID,final int buttonID)
    {
        ThreadLock.postToUI(new BVRunnables.SetGroupRadioButtonRunnable(this, groupID, buttonID));
    }

    @Override
    public final void clearGroupRadioButton(final int groupID)
    {
        // Without a button ID the same runnable clears the group.
        ThreadLock.postToUI(new BVRunnables.SetGroupRadioButtonRunnable(this, groupID));
    }

    @Override
    public final void hideSIP()
    {
        ThreadLock.postToUI(new BVRunnables.HideSIPRunnable(this));
    }

    OrientationType getOrientationType()
    {
        // Anything that is not portrait counts as landscape.
        if (UIUtilities.isPortraitOrientation(this)) {
            return OrientationType.Portrait;
        }
        else {
            return OrientationType.Landscape;
        }
    }

    private HashMap<Integer,Integer> getControlMap()
    {
        // In landscape, the landscape mapping is used when present
        if(!UIUtilities.isPortraitOrientation(this))
        {
            if (null != _controlMapLand) {
                return _controlMapLand;
            }
        }

        // In portrait, and in landscape without a landscape map, the portrait map is used.
        return _controlMap;
    }

    protected void refreshLists()
    {
        Iterator<Entry<Integer,Integer>> mapIterator = getControlMap().entrySet().iterator();
        // Start the adapter of each bound list
        while( mapIterator.hasNext() )
        {
            Entry<Integer,Integer> entry = mapIterator.next();
            View controlObj = findViewById(entry.getValue());
            // ExpandableListView is a ListView, so expandable lists are started here as well.
            if (controlObj instanceof ListView)
            {
                // startAdapter takes the model ID, the key, not the resource ID.
                startAdapter(entry.getKey());
            }
        }
    }

    @Override
    public void startAdapter(final int id)
    {
        // Set at once on the calling thread, so shouldAutomaticallyStartListAdapters turns false
        // before the adapter actually starts.
        _isListAdapterStopped = false;

        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                final View controlObj = (View) getControl(id);
                if (null == controlObj)
                    Logger.warning(LOG_TAG, "Null view for control ID " + id);
                else if (controlObj instanceof ExpandableListView)
                {
                    // Tested before ListView because it is a subclass; only the framework's own
                    // adapter types are started, and their saved position and expansion are
                    // restored right after.
                    ExpandableListView ex = (ExpandableListView) controlObj;

                    final ExpandableListAdapter eaa = ex.getExpandableListAdapter();

                    if(eaa instanceof HBaseExpandableListAdapter)
                    {
                        ((HBaseExpandableListAdapter)eaa).startAdapter();
                        restoreListState(ex);
                    }
                }
                else if (controlObj instanceof ListView)
                {
                    ListView lv = (ListView) controlObj;

                    final ListAdapter filterable = lv.getAdapter();

                    if (filterable instanceof HBaseAdapter)
                    {
                        ((HBaseAdapter) filterable).startAdapter();
                        restoreListState(lv);
                    }
                }
            }
        });
    }

    /**
     * Stops the adapter of the given list, saving its scroll state first.
     * Waits for the UI thread to finish.
     */
    @Override
    public void stopAdapter(final int id)
    {
        _isListAdapterStopped = true;

        // Waits for the UI thread, so the adapter is stopped and its position saved before the
        // caller continues.
        ThreadLock.postToUIAndWait(new HSynchronousUIRunnable()
        {
            @Override
            public void runThis() {
                final View controlObj = (View) getControl(id);

                if (controlObj instanceof ExpandableListView) {
                    ExpandableListView ex = (ExpandableListView)controlObj;

					//Returns the adapter currently associated with this widget
                    final ExpandableListAdapter adapter = ex.getExpandableListAdapter();

                    // Stops scrolling
                    ex.smoothScrollBy(0, 0);

                    if(adapter instanceof HBaseExpandableListAdapter) {
                        HBaseExpandableListAdapter adapt = (HBaseExpandableListAdapter) adapter;
                        // The position is saved before the adapter stops, while it still reflects
                        // the data shown.
                        saveListState(ex);
                        adapt.stopAdapter();
                    }
                } else if (controlObj instanceof ListView) {
                    ListView lv = (ListView) controlObj;
                    final ListAdapter adapter = lv.getAdapter();

                    // Stops scrolling
                    lv.smoothScrollBy(0, 0);

                    if(adapter instanceof HBaseAdapter) {
                        HBaseAdapter adapt = (HBaseAdapter)adapter;
                        saveListState(lv);
                        adapt.stopAdapter();
                    }
                }
            }
        });
    }

    private void restoreListState(final ListView listView)
    {
        if (listView instanceof ExpandableListView) {
            ExpandableListView exLv = (ExpandableListView) listView;
            final ExpandableListAdapter adpt = exLv.getExpandableListAdapter();

            if (!(adpt instanceof HBaseExpandableListAdapter)) // Only do this if we're certain it's an expandable adapter
                return;

            // if group has been saved
            if (_savedGroupPosition >= 0) {
                // restore which groups are expanded
                if (_expandedGroups != null && adpt.getGroupCount() >= _expandedGroups.length) {
                    // Expansion is replayed only when the adapter has at least as many groups as
                    // were saved; for example 5 saved flags and 3 groups skips it.
                    for (int i = 0, len = _expandedGroups.length; i < len; ++i)
                    {
                        if(_expandedGroups[i])
                        {
                            exLv.expandGroup(i);
                        }
                    }
                }

                // if child has been saved
                if (_savedChildPosition >= 0)
                {
                    // The saved child is selected only if both positions still exist, and its
                    // group is expanded first.
                    if(adpt.getGroupCount() > _savedGroupPosition
                            && adpt.getChildrenCount(_savedGroupPosition)
                            > _savedChildPosition)
                    {
                        exLv.expandGroup(_savedGroupPosition);
                        boolean shouldAnimate = true;
                        exLv.setSelectedChild(_savedGroupPosition, _savedChildPosition, shouldAnimate);
                    }

                }
                else
                {
                    // if only the group has been saved (and not the child)
                    if(adpt.getGroupCount() > _savedGroupPosition)
                    {
                        // Only the group was saved, so the group row is selected if it still
                        // exists.
                        exLv.setSelectedGroup(_savedGroupPosition);
                    }

                }
                // Positions are cleared after one use so a later start does not jump back; the
                // expanded-group flags are kept.
                _savedGroupPosition = -1;
                _savedChildPosition = -1;
            }
        } else {
            // if group has been saved
            if (_savedGroupPosition >= 0) {
                if(!(listView.getAdapter() instanceof HBaseAdapter))
                    return;
                // For flat lists the group field holds the first visible row, applied only if the
                // adapter still has that many rows.
                if(((HBaseAdapter)listView.getAdapter()).getCount() > _savedGroupPosition)
                    listView.setSelection(_savedGroupPosition);
                // Only the group field is cleared for flat lists.
                _savedGroupPosition = -1;
            }
        }
    }

    private void saveListState(final ListView listView)
    {
        if (listView instanceof ExpandableListView)
        {
            // get which groups are expanded and what is selected
            final ExpandableListView exLv = (ExpandableListView) listView;
            final ExpandableListAdapter adapt = exLv.getExpandableListAdapter();
            if (!(adapt instanceof HBaseExpandableListAdapter)) // Do this only if we're certain we have an expandable ListAdapter
                return;

            // The first visible flat position is turned into a packed group/child position; a
            // group header gives child -1, which restoreListState treats as group only.
            final long pos = exLv.getExpandableListPosition(exLv.getFirstVisiblePosition());

            final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            final int childPosition = ExpandableListView.getPackedPositionChild(pos);

            // Only a non-negative group is recorded; otherwise the earlier saved state stays as it
            // was.
            if (groupPosition >= 0) {
                _savedGroupPosition = groupPosition;
                _savedChildPosition = childPosition;

                // Expansion flags are recorded for every current group, sized to the adapter's
                // group count.
                int groupCount = adapt.getGroupCount();
                _expandedGroups = new boolean[groupCount];
                for (int i = 0; i < groupCount; ++i) {
                    _expandedGroups[i] = exLv.isGroupExpanded(i);
                }
            }
        } else { // if this ListView does not have expandable groups
            // Flat lists reuse _savedGroupPosition for the first visible row, and no child is
            // saved.
            final int position = listView.getFirstVisiblePosition();
            if (position >= 0) {
                _savedGroupPosition = position;
            }
        }
    }

    @Override
    public void setComboBoxSuggestions(final int comboBoxPresenterId, final List<String> suggestions,
                                       final int selectionIndex, final String selectedValue)
    {
        // The control is cast directly, so the ID must name an HComboBox in the current layout.
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                ((HComboBox) getControl(comboBoxPresenterId)).setSuggestionSource(BaseView.this, comboBoxPresenterId,
                        suggestions, selectionIndex, selectedValue);
            }
        });
    }

    @Override
    public void setCursorAtEnd(final int edittextPresenterId)
    {
        ThreadLock.postToUI(new Runnable()
        {
            // The control is cast directly, so the ID must name an HEditText.
            @Override
            public void run()
            {
                ((HEditText) getControl(edittextPresenterId)).setCursorAtEnd();
            }
        });
    }

    @Override
    public void setSelection(final int edittextPresenterId, final int startIndex, final int endIndex)
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                // getControl returns null for a missing or non-HEditText control, so the ID must
                // name an HEditText.
                getControl(edittextPresenterId, HEditText.class).setSelection(startIndex, endIndex);
            }
        });
    }

    @Override
    public void setCursorAtPosition(final int edittextPresenterId, final int position)
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                ((HEditText) getControl(edittextPresenterId)).setCursorToPosition(position);
            }
        });
    }

    @Override
    public void setOrientation(final OrientationType orientationType)
    {
        ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                final OrientationType requested = orientationType;
                // Null leaves the orientation unchanged; otherwise the type's code is passed to
                // setRequestedOrientation.
                if(requested != null)
                {
                    setRequestedOrientation(requested.getCode());
                }
            }
        });
    }

    @Override
    public int getSeekBarPosition(final int id)
    {
        // Read on the UI thread through getSeekBarPositionActual.
        final BVRunnables.GetSeekBarPosition runnable = new BVRunnables.GetSeekBarPosition(this, id);
        ThreadLock.postToUIAndWait( runnable );
        return runnable.getResult().intValue();
    }

    Integer getSeekBarPositionActual(final int id){
        final HSeekBar seekBar = this.getControl(id, HSeekBar.class);
        // A missing or non-HSeekBar control gives null rather than a position.
        return seekBar == null ? null : Integer.valueOf(seekBar.getProgress());
    }

    @Override
    public void openUrlInBrowser(final String url)
    {
        final Intent myIntent = new Intent(Intent.ACTION_VIEW);
        final Uri myUri = Uri.parse(url);
        myIntent.setData(myUri);

        // resolveActivity checks that some app can handle the URL before starting it; otherwise a
        // message box reports the failure.
        if(myIntent.resolveActivity(getPackageManager()) != null)
            startActivity(myIntent);
        else
            showMessageBox(this.getString(R.string.Prompt_Browser_Launch_Failed));
    }

    @Override
    public void sendEmail(final String recipient, final String subject, final String attachmentPath)
    {
        // The attachment is shared through the application's file provider URI, and the flag below
        // grants the receiving app read access to it.
        final Uri uri = ((BaseApplication)getApplication()).getFileProviderUri(new File(attachmentPath));

        String[] recipients = new String[]{recipient};

        final Intent intent = new Intent (Intent.ACTION_SEND);

        intent.setData(Uri.parse("mailto:" + recipient));

        intent.setType("vnd.android.cursor.dir/email");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            // The chooser lets the user pick a mail app and this activity finishes right after
            // starting it; when no activity can handle the chooser, a short toast is shown and the
            // activity stays open.
            startActivity(Intent.createChooser(intent, "Send mail..."));
            this.finish();
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this,
            "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startAnimation(final int tag, final int animationTag)
    {
        ThreadLock.postToUI(new BVRunnables.startAnimation(this, tag, animationTag));
    }

    @Override
    public void setBackgroundColor(final int backgroundTag, final int color)
    {
        ThreadLock.postToUI(new BVRunnables.setBackgroundColor(this, backgroundTag, color));
    }

    @Override
    public void setBackgroundImage(final int uiTag, final int resourceId) {
        ThreadLock.postToUI(new BVRunnables.setBackgroundImage(this, uiTag, resourceId));
    }

    @Override
    public void forceUIUpdate()
    {
        // An empty synchronous runnable, used only for the wait: the call returns once the UI
        // thread has run it.
        ThreadLock.postToUIAndWait(new HSynchronousUIRunnable()
        {
            @Override
            public void runThis()
            {
            }
        });
    }

    @Override
    public void onPermissionResult(boolean granted)
    {
        // Granted starts the presenter exactly as onCreate would have; denied shows the
        // explanation dialog and never starts it.
        if (granted)
        {
            onPermissionGranted();
            startView();
        }
        else
        {
            onPermissionDenied();
        }
    }

    private void onPermissionGranted()
    {
    }

    private void onPermissionDenied()
    {
        // Both buttons clear the initializing flag and close the view; the negative one first
        // opens the app's permission settings so the user can grant them there.
        new AlertDialog.Builder(this, R.style.HCHBBaseAlertDialogTheme)
                .setTitle(LibraryResourceString.AppPermissionsNeeded.toString())
                .setMessage(LibraryResourceString.AppPermissions_OnPermissionDenied.toString())
                .setPositiveButton(LibraryResourceString.ACTION_DISMISS.toString(),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i)
                            {
                                ThreadLock.setViewIsInitializing(false);
                                close();
                            }
                        })
                .setNegativeButton(LibraryResourceString.AppPermissions.toString(), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i)
                    {
                        AppPermissionsUtilities.openAppPermissions(BaseView.this);
                        ThreadLock.setViewIsInitializing(false);
                        close();
                    }
                })
                .setIcon(getImageResourceID(303))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Granted only when at least one result came back and every one is PERMISSION_GRANTED; an
        // empty array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (final int grantResult : grantResults)
        {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                granted = false;
                break;
            }
        }
        onPermissionResult(granted);
    }

    @Override
    protected void onDestroy()
    {
        // isFinishing separates a real finish from a destroy for a configuration change; only a
        // real finish locks the view Closed.
        if(isFinishing())
            setMode(ViewState.Closed, true);

        super.onDestroy();
    }

    /**
     * @return The state of the view (Active/Closed/etc).
     */
    @Override
    public ViewState getViewState()
    {
        return _viewState;
    }

    protected void setAssistDisabled()
    {
        // android.R.id.content is the frame that holds the activity's layout.
        final View decorView = this.findViewById(android.R.id.content);
        setAssistDisabled(decorView, getAssistDisabled());
    }

    private static void setAssistDisabled(final View decorView, final boolean assistDisabled)
    {
        // Nothing happens unless the subclass asks for assist to be blocked.
        if(!assistDisabled)
            return;

        try
        {
            // setAssistBlocked is looked up by reflection because it is not part of the public
            // View API; if it is absent or the call fails, the exception is ignored.
            final Method assistBlockedMethod = View.class.getMethod("setAssistBlocked", boolean.class);
            assistBlockedMethod.invoke(decorView, assistDisabled);
        }
        catch(Exception e)
        {
            // Do nothing. setAssistDisabled is just an assistance for security.
        }
    }
}
