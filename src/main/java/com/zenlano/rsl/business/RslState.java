/*
 * Keeps session-wide state in one shared instance: the call being recorded, app and device
 * details, and the signed-in agent with a coordinator record loaded from the database. getInstance
 * returns the current instance, and clearInstance replaces it with a fresh one, so any reference
 * kept from before still points to the old data. Call, Info and Agent are final references to
 * mutable holders, so callers change state through their setters. The agent lookup in setAcid goes
 * through get_db, and every failure there surfaces as a NoTableException.
 */
package com.zenlano.rsl.business;

import com.zenlano.core.NoTableException;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.db.lw.AdmissionCoordinator;
import com.zenlano.rsl.db.query.AdmissionCoordinatorQuery;

import java.io.IOException;

public class RslState {

    /**
     * Marks an unset id. CallState.clear uses it for group, location and date parts, and AgentInfo
     * and RslInfo start their ids with it.
     */
    private final static int INVALID_ID = -1;
    /**
     * Created eagerly when the class loads; it is not final because clearInstance replaces it.
     */
    private static RslState mSsingleton = new RslState();

    /**
     * Public alias of _callState, assigned in each constructor so Call and _callState are always
     * the same object.
     */
    public final CallState Call;
    private final CallState _callState = new CallState();

    public final RslInfo Info;
    private final RslInfo _rslInfo = new RslInfo();

    public final AgentInfo Agent;


    public static RslState getInstance() {
        return mSsingleton;
    }

    public static RslState clearInstance() {
        mSsingleton = new RslState();
        return mSsingleton;
    }

    private RslState() {
        Call = _callState;
        Info = _rslInfo;
        Agent = new AgentInfo();
    }

    // Shares the agent with the given state; call and info data start fresh.
    public RslState(RslState copy) {
        Call = _callState;
        Info = _rslInfo;
        Agent = copy.Agent;
    }

    /**
     * Reads the id held in Info, which is set separately from Agent's id; changing one does not
     * update the other.
     */
    public int getACID() {
        return Info.getAcid();
    }

    /**
     * Fields hold Java defaults (0 and false) until clear is called, so -1 values appear only
     * after clear.
     */
    public static class CallState {
        // group and location if it applies
        private int _groupId;
        private int _groupType;
        private int _locationId;


        // spec. call data
        private int _month;
        private int _year;
        private int _day;
        private int _duration;
        private int _startodo;
        private int _endodo;
        private int _mileage;
        private boolean _staticGroup;
        private boolean _detailOnly;
        private boolean _nextCall;

        public int getGroupId() {
            return _groupId;
        }

        public void setGroupId(int groupId) {
            _groupId = groupId;
        }

        public int getGroupType() {
            return _groupType;
        }

        public void setGroupType(int groupType) {
            _groupType = groupType;
        }

        public int getLocationId() {
            return _locationId;
        }

        public void setLocationId(int locationId) {
            _locationId = locationId;
        }

        public void setDate(int year, int month, int day) {
            _month = month;
            _year = year;
            _day = day;
        }

        public int getYear() {
            return _year;
        }

        public int getMonth() {
            return _month;
        }

        public int getDay() {
            return _day;
        }

        public int getDuration() {
            return _duration;
        }

        public void setDuration(int value) {
            _duration = value;
        }

        public int getStartOdo() {
            return _startodo;
        }

        public void setStartOdo(int start) {
            _startodo = start;
        }

        public int getEndOdo() {
            return _endodo;
        }

        public void setEndOdo(int end) {
            _endodo = end;
        }

        public int getMileage() {
            return _mileage;
        }

        public void setMileage(int value) {
            _mileage = value;
        }

        public boolean isStaticGroup() {
            return _staticGroup;
        }
        public void setStaticGroup(boolean value) {
            _staticGroup = value;
        }

        public boolean isDetailOnly() {
            return _detailOnly;
        }
        public void setDetailOnly(boolean value) {
            _detailOnly = value;
        }

        public boolean isNextCall() {
            return _nextCall;
        }
        public void setNextCall(boolean value) {
            _nextCall = value;
        }

        /**
         * After clear, year, month and day are each -1, and duration, odometer readings and
         * mileage are 0.
         */
        public void clear() {
            _groupId = RslState.INVALID_ID;
            _groupType = RslState.INVALID_ID;
            _locationId = RslState.INVALID_ID;
            _year = (_month = (_day = RslState.INVALID_ID));
            _duration = 0;
            _startodo = (_endodo = _mileage = 0);
            _staticGroup = _detailOnly = _nextCall = false;

        }
    }

    /**
     * Every getter except getAgentID reads _admissionCoordinator, so each one throws
     * NullPointerException while it is null: before setAcid succeeds, after clear, or after
     * setAcidOnly.
     */
    public static class AgentInfo {
        private int _agentID = INVALID_ID;
        private AdmissionCoordinator _admissionCoordinator = null;

        public void clear() {
            this._agentID = RslState.INVALID_ID;
            _admissionCoordinator = null;
        }

        public int getWorkerID() {
            return _admissionCoordinator.getworkerid();
        }

        public int getAgentID() {
            return this._agentID;
        }

        public String getFullName() {
            return _admissionCoordinator.getfullname();
        }

        /**
         * Stores the id without a database lookup, which leaves the coordinator record null.
         */
        public void setAcidOnly(int acid) {
            clear();
            _agentID = acid;
        }

        /**
         * The stored id is the one passed in unless the loaded record carries its own non-null
         * acid. On a query failure, the passed id stays in place and the coordinator is null.
         */
        public void setAcid(int acid) {
            clear();

            this._agentID = acid;

            IDatabase db;

            try
            {
                // Any failure here is caught below, including the missing-table NoTableException
                // and get_db's RuntimeException. The caller therefore always sees the "Database is
                // not available" message.
                db = get_db();

                if(!db.tableExists("AdmissionCoordinator"))
                    throw new NoTableException("Database is created but with no tables");

            }
            catch (Exception e) {
                throw new NoTableException("Database is not available");
            }

            try {
                this._admissionCoordinator =  AdmissionCoordinatorQuery.getAdmissionCoordinator(db, acid);
            } catch (Exception e) {
                // Resets the coordinator before throwing, so the getters that read it fail instead
                // of returning data for another agent.
                this._admissionCoordinator = null;
                throw new NoTableException("Admission Coordinator query failed in RSLState.");
            }

            // If the AC exists in the table we will use the database value.
            if (this._admissionCoordinator != null && this._admissionCoordinator.getacid() != null)
                _agentID = _admissionCoordinator.getacid();

        }

        public int getDefaultServiceLineId() {
            return _admissionCoordinator.getdefaultserviceline();
        }

        public String getHomeBranch() {
            return _admissionCoordinator.gethomebranch();
        }
    }

    /**
     * A plain holder. Its acid starts at -1, the size at 0 and every other field at null until
     * set.
     */
    public static class RslInfo {
        private int _acid = RslState.INVALID_ID;
        private String _appversion = null;
        private String _schemaversion = null;
        private float _dbsize = 0;
        private HDateTime _appInstallTime = null;
        private String _connection = null;
        private String _phoneNumber = null;
        private String _deviceModel = null;
        private String _deviceSerialNumber = null;

        public int getAcid() { return _acid; }
        public void setAcid(int acid) { this._acid = acid; }

        public String getAppVersion() { return _appversion; }
        public void setAppVersion(String appVersion) { this._appversion = appVersion; }

        public String getSchemaVersion() { return _schemaversion; }
        public void setSchemaVersion(String schemaVersion) { this._schemaversion = schemaVersion; }

        public float getDbSize() { return _dbsize; }
        public void setDbSize(float dbSize) { this._dbsize = dbSize; }

        public HDateTime getAppInstallTime() { return _appInstallTime; }
        public void setAppInstallTime(HDateTime appInstallTime) { this._appInstallTime = appInstallTime; }

        public String getConnection() { return _connection; }
        public void setConnection(String connection) { _connection = connection; }

        public String getPhoneNumber() { return _phoneNumber; }
        public void setPhoneNumber(String phoneNumber) { _phoneNumber = phoneNumber; }

        public String getDeviceModel() { return _deviceModel; }
        public void setDeviceModel(String deviceModel) { _deviceModel = deviceModel; }

        public String getDeviceSerialNum() { return _deviceSerialNumber; }
        public void setDeviceSerialNum(String deviceSerialNum) { _deviceSerialNumber = deviceSerialNum; }
    }

	/**
	 * Wraps the checked IOException in an unchecked RuntimeException, so setAcid needs no throws
	 * clause and its catch-all handler picks it up.
	 */
	private static IDatabase get_db() {
		try {
            IDatabase db = BusinessApplication.getApplication().getDatabase();
            return db;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}
}
