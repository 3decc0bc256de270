/*
 * Gathers the Android platform helpers behind the ISystemAPI interface and hands them out through
 * accessor methods. The constructor builds each helper from the application, except two: storage
 * is passed in by the caller, and network comes from NetworkAPI.getInstance. The timeout helper is
 * the only one created later, by createTimeoutService, and the timeout methods forward to it.
 * isRooted probes the device by running shell commands through ShellCommand.
 */
package com.zenlano.android.core.android;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.CommandResult;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IApplicationAPI;
import com.zenlano.interfaces.IBackgroundServiceAPI;
import com.zenlano.interfaces.IClipboardAPI;
import com.zenlano.interfaces.IDeviceAPI;
import com.zenlano.interfaces.IInputMethodsAPI;
import com.zenlano.interfaces.ILocationAPI;
import com.zenlano.interfaces.IMemoryAPI;
import com.zenlano.interfaces.INetworkAPI;
import com.zenlano.interfaces.IPowerAPI;
import com.zenlano.interfaces.IResourcesAPI;
import com.zenlano.interfaces.IServicesAPI;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.ITelephonyAPI;
import com.zenlano.interfaces.ITimeoutHelperAPI;

public class SystemAPI implements ISystemAPI {

    private final IClipboardAPI _clipboard;
    private final IDeviceAPI _device;
    private final IInputMethodsAPI _inputMethods;
    private final IMemoryAPI _memory;
    private final IPowerAPI _power;
    private final IResourcesAPI _resources;
    private final ITelephonyAPI _telephony;
    private final IApplication _application;
    private final IApplicationAPI _appInfo;
    private final ILocationAPI _location;
	private final IStorageAPI  _storage; 
	private final INetworkAPI _network;
    private final IServicesAPI _services;
    private final IBackgroundServiceAPI _backgroundService;
    /**
     * Null until createTimeoutService runs; each later call to that method replaces it with a new
     * helper.
     */
    private ITimeoutHelperAPI _timeoutHelper;
    
	
    /***
     * All Android System API's are created in this constructor
     * @param application
     */
    public SystemAPI(BaseApplication application, IStorageAPI storageAPI) {
        _appInfo = new ApplicationAPI(application);
        _application = application;
        _clipboard = new ClipboardAPI(application);
        _device = new DeviceAPI(application);
        _memory = new MemoryAPI(application);
        _power = new PowerAPI(application);
        _resources = new ResourcesAPI(application);
        _telephony = new TelephonyAPI(application);
        _inputMethods = new InputMethodsAPI(application);
        _location = new LocationAPI(application);
		_storage = storageAPI; 
		_network = NetworkAPI.getInstance(application);
		// Receives this instance while the constructor is still running, so fields assigned after
		// this line, such as _backgroundService, are still null here.
		_services = new ServicesAPI(application, this);
        _backgroundService = new BackgroundServiceAPI(application);
    }

    @Override
    public IApplication RunningApplication() {
        return _application;
    }

    @Override
    public IClipboardAPI Clipboard() {
        return _clipboard;
    }

    @Override
    public IDeviceAPI Device() {
        return _device;
    }

    @Override
    public IMemoryAPI Memory() {
        return _memory;
    }
    
    @Override
    public IPowerAPI Power(){
    	return _power;
    }

	@Override
	public IResourcesAPI Resources() {
		return _resources;
	}

	@Override
	public ITelephonyAPI Telephony() {
		return _telephony;
	}
    
    @Override
	public IApplicationAPI Application() {
		return _appInfo;
	}
    
    @Override
  	public IInputMethodsAPI InputMethods() {
  		return _inputMethods;
  	}


    @Override
    public IStorageAPI Storage() {
        return _storage;
    }


    @Override
    public ILocationAPI Location() {
        return _location;
    }

	@Override
	public INetworkAPI Network() {
		return _network;
	}

    @Override
    public IServicesAPI Services() {
        return _services;
    }

    @Override
    public IBackgroundServiceAPI BackgroundService() { return _backgroundService; }

    /**
     * resetTimeoutService, resetTimeoutValue, cancelTimeoutService and startTimeoutService all do
     * nothing when no helper has been created yet.
     */
    @Override
    public void resetTimeoutService(){
        if(_timeoutHelper!=null){
            _timeoutHelper.reset();
        }
    }

    @Override
    public void createTimeoutService(IApplication application, int requestId, String timeoutAction,String timeoutLoginAction){
        // The cast requires a BaseApplication; any other IApplication throws ClassCastException.
        _timeoutHelper = new TimeoutHelper((BaseApplication)application, requestId, timeoutAction,timeoutLoginAction);
    }

    @Override
    public void initializeTimeoutService(String username,String serverCode, int timeoutMinutes){
        // Not null-guarded, and neither are getTimeoutLoginIntent and showLockScreen.
        // createTimeoutService must run before any of these three, or they throw
        // NullPointerException.
        _timeoutHelper.initializeTimeoutService(username,serverCode,timeoutMinutes);
    }

    @Override
    public void resetTimeoutValue(int timeoutValue){
        if(_timeoutHelper!=null){
            _timeoutHelper.resetTimeoutValue(timeoutValue);
        }
    }

    @Override
    public void cancelTimeoutService(){
        if(_timeoutHelper!=null){
            _timeoutHelper.cancel();
        }
    }

    @Override
    public void startTimeoutService(){
        if(_timeoutHelper!=null){
            _timeoutHelper.start();
        }
    }

    @Override
    public String getTimeoutLoginIntent(){
        return _timeoutHelper.getTimeoutLoginIntent();
    }

    @Override
    public void showLockScreen() {
        _timeoutHelper.showLockScreen();

    }

    @Override
    public boolean isRooted() {
        // Each path is run as a command in a non-root sh shell, and probing stops at the first
        // check that passes. At most twelve processes start: five su paths, five busybox paths,
        // then two file checks.
        final String[] Su = {"su","/bin/su","/sbin/su","/system/bin/su","/system/xbin/su"};
        final String[] bb = {"busybox","/bin/busybox","/sbin/busybox","/system/bin/busybox","/system/xbin/busybox"};

        ShellCommand cmd = new ShellCommand();

        for(String ptr: Su){
            CommandResult r = cmd.Shell.runWaitFor(ptr);
            // A check passes when the command exits with success and writes nothing to stderr.
            if(r.success() && Utilities.isNullOrEmpty(r._stderr)){
                return true;
            }
        }

        for(String ptr: bb){
            CommandResult r = cmd.Shell.runWaitFor(ptr);
            if(r.success() && Utilities.isNullOrEmpty(r._stderr)){
                return true;
            }
        }

        // ls exits with success only when the file exists; for a missing file it writes an error
        // to stderr.
        CommandResult r = cmd.Shell.runWaitFor("ls /system/app/Superuser.apk");
        if(r.success() && Utilities.isNullOrEmpty(r._stderr))
            return true;

        // run closes stdin right after sending the command, so cat sees end of input at once. This
        // therefore only tests whether the shell may create or truncate a file under /data/data.
        r = cmd.Shell.runWaitFor("cat > /data/data/RootTestFile.txt");
        return r.success() && Utilities.isNullOrEmpty(r._stderr);
    }
}
