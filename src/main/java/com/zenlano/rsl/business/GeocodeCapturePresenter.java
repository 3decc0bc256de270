/*
 * Takes a GPS reading for the address of a facility, a physician office or an admission
 * coordinator, and stores the latitude and longitude on both an address update record and the
 * record the address came from. Each constructor copies the source address into _address, and
 * checkGPS then checks the setting, the source data and the device GPS provider. The start button
 * begins an asynchronous reading with this presenter as listener, while a timer advances the
 * progress bar. onLocationReadingComplete stops the timer and either saves the reading or offers a
 * retry; the cancel button or a confirmed back press aborts the reading.
 */
package com.zenlano.rsl.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ILocationAPI;
import com.zenlano.interfaces.ILocationReadingListener;
import com.zenlano.interfaces.ILocationReadingRequest;
import com.zenlano.interfaces.LocationReading;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.AddressUpdates;
import com.zenlano.rsl.db.lw.AdmissionCoordinator;
import com.zenlano.rsl.db.lw.Facilities;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.query.AddressUpdatesQuery;
import com.zenlano.rsl.db.query.AdmissionCoordinatorQuery;
import com.zenlano.rsl.db.query.FacilitiesQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;
import com.zenlano.rsl.interfaces.constants.OfficeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeocodeCapturePresenter extends RSLBasePresenter implements ILocationReadingListener {
	
	/**
	 * View element ids used for visibility, text and progress calls on _view.
	 */
	public static final int GPS_CAPTURE_LAYOUT = 100;
	public static final int GPS_PROGRESS_BAR = 2;
	public static final int GPS_CANCEL_BUTTON = 3;
	public static final int GPS_START_BUTTON = 4;
	public static final int GPS_READING_PROGRESS_TITLE = 1;
	/**
	 * Reading timeout in milliseconds, i.e. 60 seconds.
	 */
	private final int TIME_OUT = 60000;
	private final float DESIRED_ACCURACY = 20f;
	private final float REQUIRED_ACCURACY = 50f;
	private ILocationReadingRequest _readingRequest;
	/**
	 * Progress tick period in milliseconds; at one percent per tick the bar reaches 100 after 100
	 * × 600 ms = 60 000 ms, the same as TIME_OUT.
	 */
	private final long UI_UPDATE_FREQUENCY = 600l;
	private Timer _gpsReadingTimer;
	private GPSProgressTimerTask _gpsTimerTask;
	/**
	 * Ranges from 0 to 100, is reset by each start and is stepped by the timer task.
	 */
	protected int _currentProgress = 0;
	/**
	 * Set only on the referral-source path, so getReferralSourceSummaryID depends on that
	 * constructor.
	 */
	private ReferralSourceSummary _summary;
	
	/**
	 * checkGPS treats the reading as allowed only when one of these three records is non-null.
	 */
	private Facilities _facility = null;
	private PhysicianOffices _physicianOffice = null;
	private AdmissionCoordinator _admissionCoordinator = null;
	
	/**
	 * Its faid, poid or acid, whichever is non-null, decides which source record saveGPSReading
	 * updates.
	 */
	private AddressUpdates _address;
	private final String LOG_TAG = "GeocodeCapture";
	
	private IDatabase _db;
	private final ILocationAPI _locationAPI;
	
	/**
	 * _address is always non-null here because getAddressFromAC always builds a record.
	 */
	public GeocodeCapturePresenter(AdmissionCoordinator admissionCoordinator, IDatabase db) {
		_db = db;
		_locationAPI = BusinessApplication.getApplication().getSystem().Location();
		_admissionCoordinator = admissionCoordinator;
		_address = getAddressFromAC(admissionCoordinator);
	}

	public GeocodeCapturePresenter(ReferralSourceSummary rss, IDatabase db) {
		// _db must be assigned before getAddressFromRS, which loads records through it.
		_db = db;
		_locationAPI = BusinessApplication.getApplication().getSystem().Location();
		_address = getAddressFromRS(rss);
	}

	// Assuming that the rss should exist. If not, null will be returned (and an error message displayed later).
	private AddressUpdates getAddressFromRS(ReferralSourceSummary rss) {
		_summary = rss;
		AddressUpdates addresses = null;
		// A group type other than Facility or PhysicianOffice leaves addresses null, and checkGPS
		// reports that as missing data.
		if (rss.getGroupTypeAsInt().intValue() == OfficeType.Facility.Code) {
			_facility = FacilitiesQuery.loadForID(_db, rss.getid());
			if (_facility == null)
				return null;
			addresses = new AddressUpdates();
			addresses.setaddress(_facility.getaddress());
			addresses.setcity(_facility.getcity());
			addresses.setzip(_facility.getzip());
			addresses.setstate(_facility.getstate());
			addresses.setlatitude(_facility.getLatitude());
			addresses.setlongitude(_facility.getLongitude());
			// Only faid is set, so saveGPSReading takes the facility branch.
			addresses.setfaid(_facility.getfaid());
			addresses.setpoid(null);
			addresses.setAcid(null);
		} 
		else if (rss.getGroupTypeAsInt().intValue() == OfficeType.PhysicianOffice.Code) {
			_physicianOffice = PhysicianOfficesQuery.loadForID(_db, rss.getid());
			if (_physicianOffice == null)
				return null;
			addresses = new AddressUpdates();
			addresses.setaddress(_physicianOffice.getaddress());
			addresses.setcity(_physicianOffice.getcity());
			addresses.setzip(_physicianOffice.getzip());
			addresses.setstate(_physicianOffice.getstate());
			addresses.setlatitude(_physicianOffice.getLatitude());
			addresses.setlongitude(_physicianOffice.getLongitude());
			addresses.setfaid(null);
			// Only poid is set, so saveGPSReading takes the physician office branch.
			addresses.setpoid(_physicianOffice.getpoid());
			addresses.setAcid(null);
		}
		
		return addresses;
	}

	// Using the assumption that the AC record should exist.
	private AddressUpdates getAddressFromAC(AdmissionCoordinator ac) {
		AddressUpdates addresses = new AddressUpdates();
		addresses.setaddress(ac.getstreet());
		addresses.setcity(ac.getcity());
		addresses.setzip(ac.getzip());
		addresses.setstate(ac.getstate());
		addresses.setlatitude(ac.getLatitude());
		addresses.setlongitude(ac.getLongitude());
		// Only acid is set, so saveGPSReading takes the admission coordinator branch.
		addresses.setAcid(ac.getacid());
		addresses.setfaid(null);
		addresses.setpoid(null);
		return addresses;
	}

	/**
	 * Returns true only when every check passes; at the first failure it logs, shows a message and
	 * returns false.
	 */
	public boolean checkGPS(IBaseView view) {
		// Checking if the Enable RSL GPS is set to ON. If not, the flow ends.
		if (!Settings.ENABLE_RSL_GPS.getValueAsBoolean()) {
			Logger.warning(LOG_TAG, "GPS feature accessed but the system setting is not enabled.");
			view.showMessageBox("GPS Feature not enabled. Please contact HCHB administrator.");
			return false;
		}
		// Checking if the referral source allows for a GPS reading
		if (_address == null || (_physicianOffice == null && _facility == null && _admissionCoordinator == null)) {
			if (_address == null)
				Logger.warning(LOG_TAG, "Null address update.");
			if (_physicianOffice == null && _facility == null && _admissionCoordinator == null)
				Logger.warning(LOG_TAG, "Neither Facility, PhysicianOffice or AdmissionCoordinator found.");
			view.showMessageBox("Error getting GPS Reading. Could not find data for the Referral Source.");
			return false;
		}
		// Checks if the location GPS provider is available and can be used.
		switch (_locationAPI.getProviderStatus(ILocationAPI.LocationProviderType.GPS)) {
			case NOT_PRESENT:
			case NOT_ALLOWED:
				Logger.warning(LOG_TAG, "Device GPS not present.");
				view.showMessageBox("A device with a GPS is required to access this feature.");
				return false;
			case NOT_ENABLED:
				Logger.info(LOG_TAG, "Device GPS not enabled.");
				view.showMessageBox("Please enable your device's GPS to use this feature.");
				return false;
			case ENABLED:
				Logger.info(LOG_TAG, "Device GPS enabled.");
			break;
			default:
				Logger.warning(LOG_TAG, "Invalid LocationProviderStatus in GeocodeCapturePresenter.");
				return false;
		}
		return true;
	}
	
	/* 
	 * Events handlers for user clicks on the buttons in the Geocoding capture view.
	 */
	@Override
	public boolean onButtonPressed(int id) {
		// Ids other than the start and cancel buttons return false, leaving them unhandled here.
		switch(id) {
			case GPS_START_BUTTON:
				onReadingStart();
				return true;
			case GPS_CANCEL_BUTTON:
				onReadingCancel();
				return true;
		}
		return false;
	}
	
	private void onReadingStart() {
		// Swaps the start button for the progress bar and cancel button before the reading begins;
		// retries come back through this path too.
		_view.setVisible(GPS_START_BUTTON, IBaseView.VisibilityType.GONE);
		_view.setText(GPS_READING_PROGRESS_TITLE, ResourceString.GPS_In_Progress.toString());
		_view.setVisible(GPS_PROGRESS_BAR, IBaseView.VisibilityType.VISIBLE);
		_view.setVisible(GPS_CANCEL_BUTTON, IBaseView.VisibilityType.VISIBLE);
		_readingRequest = _locationAPI.startAsyncLocationReading(
				TIME_OUT, DESIRED_ACCURACY, REQUIRED_ACCURACY,
				ILocationAPI.LocationProviderType.GPS,
				this,
				null);
		// Reset after the request is started but before the timer, so a retry restarts the bar
		// from zero.
		_currentProgress = 0;
		// On retry the previous timer was already stopped in onLocationReadingComplete, so only
		// one timer runs at a time.
		startTimer();
	}
	
	private void onReadingCancel() {
		Logger.info(LOG_TAG, "GPS Reading cancelled by user.");
		// Stops the progress ticks before aborting, and calls the parent's back handling directly
		// so the confirmation prompt in onBackRequested is not shown again.
		stopTimer();
		_readingRequest.abort();
		_view.showMessageBox("GPS Reading cancelled.");
		super.onBackRequested();
	}
	
	/* ILocationReadingListener method. It's been set up to use the asynchronous location reading. 
	 * The asynch function declaration takes a ILocationReadingListener. Called when the reading is done.
	 */
	@Override
	public void onLocationReadingComplete(LocationReading readingData,	Object optionalData) {
		// Stopped first so a late tick cannot overwrite the final progress value.
		stopTimer();
		
		// Invokes the save LocationReading and updates to the records in case the reading is valid and was successful.
		// Otherwise, decides according to user input.
		if (readingData.isValid()) {
			// Jumps straight to 100 whatever the timer had reached; for example, a reading done
			// after 30 s shows 50 and then 100.
			_view.setProgressPercent(GPS_PROGRESS_BAR, 100);
			_view.showMessageBox("GPS Reading Successful.");
			saveGPSReading(readingData);
			_view.close();
			return;
		}
		// An invalid reading lets the user retry or cancel; a dismissed dialog (null) closes the
		// view.
		ResourceString[] actions = { ResourceString.ACTION_RETRY, ResourceString.ACTION_CANCEL };
		ResourceString action = _view.showMessageBox("GPS Reading Failed.", actions, IBaseView.IconType.ERROR);
		if (action == null) {
			_view.close();
			return;
		}
		switch (action) {
			case ACTION_RETRY:
				onReadingStart();
				break;
			case ACTION_CANCEL:
				_view.close();
				break;
		}
	}
	
	/**
	 * Writes the coordinates into _address and saves it, then updates one source record chosen by
	 * the first non-null id, in the order faid, poid, acid.
	 */
	private void saveGPSReading(LocationReading reading) {
		if (_address == null) {
			Logger.error(LOG_TAG, "GPS reading taken with a null AddressUpdate.");
			return;
		}
		_address.setlatitude(reading.Latitude);
		_address.setlongitude(reading.Longitude);
		AddressUpdatesQuery.saveLW(_db, _address);
		if (_address.getfaid() != null) {
			saveFacilityAddress();
		} else if (_address.getpoid() != null) {
			savePhysicianOfficeAddress();
		} else if (_address.getAcid() != null) {
			saveWorkerHomeAddress();
		}
	}	
	
	private void saveFacilityAddress() {
		// Reloads the facility by id and saves only its latitude and longitude through
		// saveLatLong.
		Facilities facility = FacilitiesQuery.loadForID(_db, _address.getfaid());
		facility.setLatitude(_address.getlatitude());
		facility.setLongitude(_address.getlongitude());
		FacilitiesQuery.saveLatLong(_db, facility);
	}

	private void savePhysicianOfficeAddress() {
		PhysicianOffices po = PhysicianOfficesQuery.loadForID(_db, _address.getpoid());
		po.setLatitude(_address.getlatitude());
		po.setLongitude(_address.getlongitude());
		PhysicianOfficesQuery.saveLatLong(_db, po);
	}

	private void saveWorkerHomeAddress() {
		AdmissionCoordinator ac = AdmissionCoordinatorQuery.getAdmissionCoordinator(_db, _address.getAcid());
		ac.setLatitude(_address.getlatitude());
		ac.setLongitude(_address.getlongitude());
		AdmissionCoordinatorQuery.saveLatLong(_db, ac);
	}
	

	/* GPS Reading progress timer area. */
	private void startTimer() {
		// A new Timer is made on each start because a cancelled java.util.Timer cannot schedule
		// more tasks; the first tick comes after 600 ms and then one every 600 ms.
		_gpsReadingTimer = new Timer();
		_gpsTimerTask = new GPSProgressTimerTask();
		_gpsReadingTimer.schedule(_gpsTimerTask, UI_UPDATE_FREQUENCY, UI_UPDATE_FREQUENCY);
	}
	
	private void stopTimer() {
		if (_gpsReadingTimer != null) {
			// Cancelling the Timer stops future runs, and the task is cancelled as well.
			_gpsReadingTimer.cancel();
			if (_gpsTimerTask != null)
				_gpsTimerTask.cancel();
		}
	}
	
	/**
	 * Runs on the Timer's background thread, so setProgressPercent is called from that thread
	 * rather than the one that started the reading.
	 */
	protected class GPSProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			// Capped at 100, so a reading slower than the timeout leaves the bar full instead of
			// going past it.
			if (_currentProgress < 100) {
				_currentProgress += 1;
				_view.setProgressPercent(GPS_PROGRESS_BAR, _currentProgress);
			}
		}
	}
	
	public Integer getReferralSourceSummaryID() {
		return _summary.getid();
	}
	
	public boolean gpsReadingSuccessful() {
		// Coordinates of 0.0 count as no reading; for example, latitude 0.0 with longitude 12.5
		// returns false. _address starts with the source record's stored coordinates, so this can
		// return true before any new reading.
		if (_address.getlatitude() == null || _address.getlongitude() == null ||
			_address.getlatitude().equals(0.0) || _address.getlongitude().equals(0.0))
			return false;
		return true;
	}

	/* Override onBackRequested() in the parent presenter class. 
	 * Events are triggered when the user taps the back/return button on his device. 
	 * It asks whether to stop the current reading.
	 */
	@Override
	public void onBackRequested() {
		// With no reading ever started, the parent's back handling runs without a prompt.
		if (_readingRequest == null) {
			super.onBackRequested();
			return;
		}
		
		// Using to be able to use the showMessageBox methods that needs a variable length of options.
		List<ResourceString> optionList = new ArrayList<ResourceString>();
		// Gathered in a list and turned into the array that showMessageBox takes.
		optionList.add(ResourceString.ACTION_CONTINUE);
		optionList.add(ResourceString.ACTION_ABORT);
		
		ResourceString action = _view.showMessageBox("Are you sure you want to abort the GPS reading?", 
				optionList.toArray(new ResourceString[optionList.size()]), IBaseView.IconType.QUESTION);
		// A dismissed dialog leaves the reading running.
		if (action == null)
			return;
		switch (action) {
			case ACTION_CONTINUE:
				// Does nothing.
				break;
			case ACTION_ABORT:
				onReadingCancel();
				break;
			default:
				Logger.warning(LOG_TAG, "Invalid option in onBackRequested in GeocodeCapturePresenter");
				break;
				
		}
	}
	
}
