/*
 * Declares the logging service: tagged messages at verbose, info, warning, error and wtf severity,
 * where info also accepts a string map. It also covers a numeric log level, starting with an
 * encryption byte array and closing, log directory settings, and combining or deleting the log
 * files described by a LogDirectoryInfo. The string constants are tag names and short type codes;
 * the int constants are level values.
 */
package com.zenlano.interfaces;

import java.util.Map;

public interface ILog
{
	// Logging Tag constants
    public static String LOGTAG_STARTUP = "Start";
    public static String LOGTAG_SHUTDOWN = "Stop";
    public static String LOGTAG_SYNC = "Sync";
    public static String LOGTAG_CALLS = "Calls";
    public static String LOGTAG_FALCONCLIENT = "Falcon";
    public static String LOGTAG_DATABASE = "DB";
    public static String LOGTAG_APPLICATION = "App";
    public static String LOGTAG_MEMORY = "Mem";
    public static String LOGTAG_FONTSIZE = "FontSize";
    public static String LOGTAG_LOGGER = "Logs";
    public static String LOGTAG_INPUTMETHOD = "Input";
    public static String LOGTAG_DEVICE = "Device";
    public static String LOGTAG_POWER = "Power";
    public static String LOGTAG_CLOCK = "VisitClock";
    public static String LOGTAG_RTC = "RTC";
    public static String LOGTAG_STORAGE = "Storage";
    public static String LOGTAG_TIMEZONE = "TZ";
    public static String LOGTAG_SCRIPTING = "Script";
    public static String LOGTAG_CHECKIN = "CheckIn";
    public static String LOGTAG_VISITUTILIZATION = "VisitUtilization";
    public static String LOGTAG_VISITITEM = "VisitItem";    
    public static String LOGTAG_TELEPHONY = "Telephony";
    public static String LOGTAG_CLIENT_CALENDAR = "Calendar";
    public static String LOGTAG_FORMRUNNER = "FormRunner";
    public static String LOGTAG_LOCATION = "Location";
    public static String LOGTAG_TIMEOUT_HELPER = "Timeout";
    public static String LOGTAG_NETWORK = "Net";
    public static String LOGTAG_VALET = "Valet";
    
    public static String LOGTAG_GROUPSTART_PREFIX = "Beg_";
    public static String LOGTAG_GROUPEND_PREFIX = "End_";


    /**
     * Unlike the tags above, these two contain spaces. Interface fields are implicitly public
     * static final, so the explicit final adds nothing.
     */
    public static final String LOGTAG_NON_CALL_ACTIVITY = "Non Call Activity";
    public static final String LOGTAG_REFERRAL_REQUEST = "Referral Request";

    /**
     * Each type code is a single letter, except WTF_TYPECODE, which is the two letters TF.
     */
    public final static String VERBOSE_TYPECODE = "V";
    public final static String INFO_TYPECODE = "I";
    public final static String WARNING_TYPECODE = "W";
    public final static String ERROR_TYPECODE = "E";
    public final static String WTF_TYPECODE = "TF";
	
    void info(String logTag, String message);
    void info(String logTag, Map<String, String> data);
    void info(String logTag, String message, Map<String, String> data);
    void warning(String logTag, String message);
    void error (String logTag, String message);
    void verbose(String logTag, String message);
    void wtf(String logTag, String message);
    
    void setLogLevel(int logLevel);
    int getLogLevel();
    
    /**
     * Encryption input comes as raw bytes here, separate from the boolean setEncryption switch.
     */
    void startLogging(byte[] logEncryption);
    void close();

    String convertExceptionToString(Exception ex);

    void setSettings(ISettings value);
    void setEncryption(boolean value);
    boolean getEncryption();
    
    String getLastWtfError();
    void setLastWtfError(String value);
    
    String getLogDirPath();
    
    boolean isEncrypted();
    
    void setLogDir(String logDirPath);
    
    /**
     * Apart from ALL, the levels are distinct powers of two (1, 2, 4, 8, 16), so any mix fits in
     * one int; for example, INFO|WARNING|ERROR is 2+4+8 = 14. LOGLEVEL_ALL is -1, which in two's
     * complement has every bit set.
     */
    public final static int LOGLEVEL_ALL = -1;
    public final static int LOGLEVEL_VERBOSE = 1;
    public final static int LOGLEVEL_INFO = 2;
    public final static int LOGLEVEL_WARNING = 4;
    public final static int LOGLEVEL_ERROR = 8;
    public final static int LOGLEVEL_WTF = 16;
    
    /**
     * combineLogFiles returns a String, and both it and deleteLogFiles take the same
     * LogDirectoryInfo.
     */
    String combineLogFiles(LogDirectoryInfo dirInfo);
	
	void deleteLogFiles(LogDirectoryInfo dirInfo);

	void setDebug(boolean isDebug);
	
	
    /**
     * This nested class is implicitly public and static and has only the default constructor, so
     * _files starts null and both counts start at 0 until a caller sets them.
     */
    public class LogDirectoryInfo
    {
        public String[] _files;
        public int _filesIncluded;
        public int _filesWithErrors;
    }


}
