package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.ValetUpdateThread;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.presenters.ValetNagHelper;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.IValetPresenter;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.NetworkStateHelper;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.RslSyncHelper;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

/**
 * Common class for handling the Valet
 */
public class RSLValetPresenter extends RSLBasePresenter implements IValetPresenter
{
    /**
     * View ids passed to the view; each names one control on the Valet screen.
     */
    public static final int VALET_SERVERCODE = 1;
    public static final int VALET_UPDATEBUTTON = 2;
    public static final int VALET_PROGRESS = 3;
    public static final int VALET_TEXT = 4;
    public static final int VALET_FDB_INCLUDED_CHECK = 5;
    /**
     * Appended to the server code to form the version code handed to ValetUpdateThread, e.g. "ABC"
     * becomes "ABC_RSL_A".
     */
    public static final String SERVERCODE_SUFFIX = "_RSL_A";

    private final int MAX_LENGTH_SERVERCODE = 30;
    private String _serverCode;
    private boolean _alreadyStarted = false;
    private boolean _autoStartValet = false;

    private ValetUpdateThread.DownloadType _downloadType;
    /**
     * Null means not yet checked; after the first check it caches true or false for the life of
     * this presenter.
     */
    private Boolean _hasUnSyncVisits = null; //Using object here because we want a 3 state variable

    /**
     * Automatically launch Valet
     * @param downloadType - What are we looking to download
     */
    public RSLValetPresenter(ValetUpdateThread.DownloadType downloadType)
    {
        if (downloadType == null)
            throw new IllegalArgumentException("downloadType");

        // The server code comes from settings here and may be empty; validateInput reads the field
        // again before use, so an empty value only blocks the start.
        commonConstruction(downloadType, Settings.SERVER_CODE.getValue(), false);
    }

    /**
     * Allow valet to be launched manually with pre-set values
     * @param downloadType  - What are we looking to download
     * @param serverCode - pre-set server code
     * @param autoStartValet - true if we want to have valet launch - false if we want user action
     */
    public RSLValetPresenter(ValetUpdateThread.DownloadType downloadType, String serverCode, boolean autoStartValet)
    {
        if (downloadType == null)
            throw new IllegalArgumentException("downloadType");

        if (Utilities.isNullOrEmpty(serverCode))
            throw new IllegalArgumentException("serverCode");

        commonConstruction(downloadType, serverCode, autoStartValet);
    }

    /**
     * Performs the common construction logic
     * @param downloadType  - What are we looking to download
     * @param serverCode - pre-set server code
     * @param autoStartValet - true if we want to have valet launch - false if we want user action
     */
    private void commonConstruction(ValetUpdateThread.DownloadType downloadType, String serverCode, boolean autoStartValet)
    {
        _downloadType = downloadType;
        _serverCode = serverCode;
        _autoStartValet = autoStartValet;
    }

    /**
     * Performs View Initialization tasks
     */
    @Override
    public void onCreated(IBaseView baseActivity)
    {
        super.onCreated(baseActivity);
        initializeControls();

        // Auto start runs only after the controls are filled, because startValet reads the server
        // code back from the view.
        if (_autoStartValet)
        {
            startValet();
        }
    }

    private void initializeControls()
    {
        _view.setMaxLength(VALET_SERVERCODE, MAX_LENGTH_SERVERCODE);
        _view.setText(VALET_SERVERCODE, _serverCode);

    }

    /**
     * Overrides base function to hande button presses here
     */
    @Override
    public boolean onButtonPressed(int viewId)
    {
        // Every button on this screen starts Valet; the view id is not checked.
        return startValet();
    }

    /**
     * Handle starting the valet process
     * @return false if valet was not started
     */
    private  boolean startValet()
    {
        // Guards against a second start while one is running, such as a double tap. Every early
        // return below must clear the flag again, or the screen would ignore all later presses.
        if (_alreadyStarted)
            return false;

        _alreadyStarted = true;

        if (!validateInput())
        {
            _alreadyStarted = false;
            return false;
        }

        if (!isValetAllowed())
        {
            _alreadyStarted = false;
            return false;
        }

        // A true result means the user did not choose to continue on the network prompt, so the
        // screen closes as cancelled.
        if (NetworkStateHelper.handleNetworkState(_view, _system.Network().getNetworkState(), _system))
        {
            //User did not press Continue
            _alreadyStarted = false;
            Close(ResultCodes.Cancel);
            return false;
        }

        // The update button stays disabled until checkForUpdates returns, so the user cannot start
        // a second check.
        _view.setEnabled(VALET_UPDATEBUTTON, false);
        _view.setProgressPercent(VALET_PROGRESS, 0);

        String path = _system.Application().getApplicationPathname();
        String versionCode = _serverCode + SERVERCODE_SUFFIX;
        ValetUpdateThread valetUpdateThread = new ValetUpdateThread(_downloadType, this, _system,
                BusinessApplication.getApplication(), path, versionCode);

        ValetUpdateThread.Result result = valetUpdateThread.checkForUpdates();

        // Only INSTALLED and UPTODATE close the screen with Save. Any other result leaves the
        // screen open with the button enabled again, so the user can retry.
        switch (result)
        {
            case INSTALLED:
            case UPTODATE:
                ValetUpdateThread.saveLastMinVersionInstalled(BusinessApplication.getApplication().getSettings());

                String message = result == ValetUpdateThread.Result.UPTODATE
                        ? _downloadType.getUpToDateMessage() : _downloadType.getInstalledMessage();
                if (message != null)
                {
                    // Download type messages may name the other product; the name is swapped so
                    // the user sees "RSL".
                    message = message.replaceAll("Point[Cc]are", "RSL");
                }
                _view.showMessageBox(message);
                Close(ResultCodes.Save);
                break;
        }

        // Runs for every result that reaches this point, including ones that leave the screen
        // open.
        Settings.ClearValetCacheInformation();

        _alreadyStarted = false;
        _view.setEnabled(VALET_UPDATEBUTTON, true);

        return true;
    }

    private void Close(ResultCodes result)
    {
        setResultCode(result);
        _view.close();
    }

    /**
     * Return true if input is valid
     */
    private boolean validateInput()
    {
        //Validate server code
        String serverCode = _view.getEditText(VALET_SERVERCODE);
        if (Utilities.isNullOrEmpty(serverCode))
        {
            _view.showMessageBox("Please enter a Server Code", IBaseView.IconType.ERROR);
            return false;
        }

        // The typed code replaces the one given to the constructor, so the version code is built
        // from what the user entered.
        _serverCode = serverCode;

        return true;
    }


    /**
     * Function to determine if the valet is allowed to run
     * based on certain logic
     */
    private boolean isValetAllowed()
    {
        //*******MANUAL CONVERSION RSLOLD SCENARIO HACK*****/
        if (_view.getEditText(VALET_SERVERCODE).equals("RSLOLD"))
            return true;
        //*********************************************/

        if (Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean())
            return true;

        //If we have unsynched data
        if (hasUnsyncedData())
        {
            _view.showMessageBox(ResourceString.MX_UnsyncedDataRenew.toString(), IBaseView.IconType.ERROR);
            // Closes the screen as cancelled, not just refusing the press, so the user has to sync
            // before trying again.
            Close(ResultCodes.Cancel);
            return false;
        }

        return true;
    }

    /**
     * Checks to see if we have unsynced visits and returns true if we do and false if we do not
     */
    private boolean hasUnsyncedData()
    {
        if (_hasUnSyncVisits != null)
            return _hasUnSyncVisits;

        // Set before the query so that if it throws the cached answer is false, and Valet is then
        // allowed.
        _hasUnSyncVisits = false;

        try
        {
            IDatabase db = BusinessApplication.getApplication().getDatabase();
            if(db != null)
            {
                List<ITableInfo> tableInfos = BusinessApplication.getApplication().getSchema().getUploadSyncTables();
                if(tableInfos != null && tableInfos.size() > 0)
                {
                    RslSyncHelper syncHelper = new RslSyncHelper(db);
                    for(ITableInfo tableInfo : tableInfos)
                    {
                        //loop through the tables and check and see if we still have any unsynched data here
                        if (db.tableExists(tableInfo.getTableName()))
                        {
                            IQueryResult rs = syncHelper.selectRowsForUpload(tableInfo);
                            // The first table with rows is enough to answer; the loop stops there.
                            // Each result set is closed on both paths.
                            if (rs.hasRows())
                            {
                                _hasUnSyncVisits = true;
                                rs.close();
                                break;
                            }
                            //Close the resultSet
                            rs.close();
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Database errors are logged and not passed on; the method then returns the cached
            // false.
            Logger.warning("DB", ex);
        }
        return _hasUnSyncVisits;
    }

    /**
     * Update progress
     */
    @Override
    public void updateProgress(int percentage)
    {
        _view.setProgressPercent(VALET_PROGRESS, percentage);
    }

    /**
     * Update text
     */
    @Override
    public void updateText(String text)
    {
        _view.setText(VALET_TEXT, text);
    }

    /**
     * Convenience method to dispaly MessageBoxes
     */
    @Override
    public void showMessageBox(String message, IBaseView.IconType icon)
    {
        getView().showMessageBox(message, icon);
    }

    /**
     * Determines if the agent wants to upgrade to the latest minimum version and launches Valet if they do
     * @param parentPresenter
     * @return returns true if we launched Valet, and false otherwise.
     */
    public static boolean launchValetIfClientWantsToUpgradeToMinVersion(BasePresenter parentPresenter)
    {
        ValetNagHelper valetNagHelper = new ValetNagHelper(_system, BusinessApplication.getApplication().getSettings(), Settings.VALET_NAG_ENABLED.getValueAsBoolean(), Settings.DB_VALET_LATEST_VERSION.getValue());

        if (!valetNagHelper.areWeBelowLatestVersion())
        {
            return false;
        }

        // Both gates must pass: the app is below the latest version, and the nag delay and
        // renew-less setting allow asking now.
        if (!valetNagHelper.canWeNagAgent(Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean(),
                Settings.VALET_NAG_DELAY_MINUTES.getValueAsInt()))
        {
            return false;
        }

        String message = Settings.VALET_NAG_MESSAGE.getValue();
        boolean upgradeChosen = false;

        IBaseView view = parentPresenter.getView();
        ResourceString userWants = view.showMessageBox(
                message,
                new ResourceString[]{ResourceString.ACTION_UPDATE, ResourceString.ACTION_CANCEL},
                IBaseView.IconType.QUESTION);

        upgradeChosen =  userWants == ResourceString.ACTION_UPDATE;

        try
        {
            // The ask time is stored whatever the user chose, so the nag delay restarts either
            // way. A failure to store is only logged.
            Settings.DB_LAST_TIME_ASKED_ABOUT_UPGRADE.setValue(new HDateTime().getDatabaseString());
        }
        catch(Exception ex)
        {
            Logger.warning("Valet", ex);
        }

        if(upgradeChosen)
        {
            // Uses the constructor that reads the server code from settings and waits for the user
            // to press the button.
            RSLValetPresenter presenter = new RSLValetPresenter(ValetUpdateThread.DownloadType.DOWNLOAD_APK);
            parentPresenter.getView().startView(RslViewType.Valet, presenter);
        }

        return upgradeChosen;
    }

    /**
     * Function to determine if Valet needs to be run based on the user passed in parameters
     * @param parent
     * @param newServerCode
     * @return true if Valet should be run
     */
    public static boolean NeedToRunValet(IBasePresenter parent, String newServerCode)
    {
        if (parent == null)
            throw new IllegalArgumentException("parent");

        if (Utilities.isNullOrEmpty(newServerCode))
            throw new IllegalArgumentException("newServerCode");

        boolean shouldLaunchValet = false;
        // The code stored by the last Valet run is compared first. The general server code is used
        // only when none is stored. If both are empty, no prompt is shown and false is returned.
        String currentVALETCode = Settings.VALET_SERVERCODE.getValue();
        if(!Utilities.isNullOrEmpty(currentVALETCode))
        {
            // The comparison ignores case, so "abc" and "ABC" count as the same server and do not
            // trigger Valet.
            shouldLaunchValet = !currentVALETCode.equalsIgnoreCase(newServerCode);
        }
        else
        {
            String currentServerCode = Settings.SERVER_CODE.getValue();
            if(!Utilities.isNullOrEmpty(currentServerCode))
            {
                shouldLaunchValet = !newServerCode.equalsIgnoreCase(currentServerCode);
            }
        }
        //Ask if we want to launch Valet and launch it if we want
        if(shouldLaunchValet)
        {
            ResourceString valetOption = parent.getView().showMessageBox(
                    String.format(ResourceString.CONFIRM_VALET.toString(), newServerCode),
                    new ResourceString[] {ResourceString.ACTION_VALET, ResourceString.ACTION_SKIP},
                    IBaseView.IconType.WARNING);
            shouldLaunchValet =  valetOption == ResourceString.ACTION_VALET;
        }
        return shouldLaunchValet;
    }
}
