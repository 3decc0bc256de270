package com.zenlano.core;

import com.zenlano.interfaces.ILog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Logger
{
     /**
      * Every static method checks this for null: until setLogInstance is called, calls do nothing
      * or return null, false or 0.
      */
     private static ILog _log;
     private final static int MAX_FIELD_CHAR_LIMIT  = 200;

    /**
     * Sets or gets the shared log instance, making it available
     * to classes that don't have a direct reference.
     */
    public static void setLogInstance(ILog value)
    {
        _log = value;
    }

    public static ILog getLogInstance()
    {
        return _log;
    }

    public static boolean isEncrypted()
    {
        if (_log == null)
            return false;
        return _log.isEncrypted();
    }

    public static void setLastWtfError(String error)
    {
        if (_log != null)
        {
            _log.setLastWtfError(error);
        }
    }

    public static String getLastWtfError()
    {
        String result = null;
        if (_log != null)
        {
            result = _log.getLastWtfError();
        }

        return result;
    }

    public static String getLogDirPath()
    {
        if (_log == null)
            return null;
        return _log.getLogDirPath();
    }

    public static void setLogDir(String logDirPath)
    {
        if (_log != null)
            _log.setLogDir(logDirPath);
    }

    public static void close()
    {
        if (_log != null)
            _log.close();
    }

    public static void setDebug(boolean debug)
    {
        if (_log != null)
            _log.setDebug(debug);
    }

    public static void setLogLevel(int levels)
    {
        // This is a bit mask, as the instance tests it: 1 verbose, 2 info, 4 warning, 8 error,
        // 0x10 wtf.
        if (_log != null)
            _log.setLogLevel(levels);
    }

    public static int getLogLevel()
    {
        if (_log == null)
            return 0;
        // 0 means no level bits are set.
        return _log.getLogLevel();
    }

    /**
     * This setting is ONLY applied when in DEBUG mode.
     * In release, we always encrypt.
     */
    public static void setEncryption(boolean encrypt)
    {
        if (_log != null)
            _log.setEncryption(encrypt);
    }

    public static boolean getEncryption()
    {
        if (_log == null)
            return false;
        return _log.getEncryption();
    }

    /*
     * Start encryption with the given key string.
     * If NULL is passed, encryption will be turned off and logs
     * will be logged to plaintext files.
     */
    public static void startLogging(String encryptionKeyString)
    {
        if (_log != null)
        {
            // A null key is passed through unchanged, and the instance then logs plaintext files.
            byte[] encryptionKeyBytes = null;
            if (encryptionKeyString != null)
                encryptionKeyBytes = Utilities.splitToBytes(encryptionKeyString);

            _log.startLogging(encryptionKeyBytes);
        }
    }

    /**
     * This function generates and returns a random encryption key for the
     * logs and returns it. It is up to the caller to store the key if needed.
     *
     * @return string form of the key used for encrypting the logs, or an
     *         empty string if AES is unavailable.
     */
    public static String getLoggerKey()
    {
        String keyHexString = "";
        try
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 128-bit key encodes to 16 bytes before it is joined into a string.
            generator.init(128);

            SecretKey encryptionKey = generator.generateKey();
            byte[] keyBytes = encryptionKey.getEncoded();
            keyHexString = Utilities.join(keyBytes);
        }
        catch (NoSuchAlgorithmException algoEx)
        {
            // Logged through the shared instance. The caller still gets the empty string.
            Logger.wtf("Logs", algoEx);
        }

        return keyHexString;
    }

    /**
     * Given an exception creates an entire stack trace string.
     */
    private static String getStackTraceString(Throwable t)
    {
        // Starts with the throwable's toString, then one line per stack frame. Causes are left to
        // the callers' loops.
        StringBuilder sb = new StringBuilder(t.toString());
        for (StackTraceElement trace : t.getStackTrace())
        {
            sb.append('\n');
            sb.append(trace.toString());
        }

        return sb.toString();
    }

    /**
     * Log certain information that will help with debugging.
     */
    public static void verbose(String tag, String msg)
    {
        if (_log != null)
        {
            _log.verbose(tag, msg);
        }
    }

    /**
     * Error messages for use in logging.
     */
    public static void error(String tag, String msg, Throwable t)
    {
        // The message comes first, then the throwable chain. A null msg is skipped by
        // error(String, String).
        error(tag, msg);
        error(tag, t);
    }

    public static void error(String tag, String msg)
    {
        if (_log != null && msg != null)
            _log.error(tag, msg);
    }

    /**
     * Error with a traceable exception.
     */
    public static void error(String tag, Throwable t)
    {
        // Logs each throwable in the cause chain as its own entry, with a "Caused by:" entry
        // between a throwable and its cause. A null t logs nothing.
        while (t != null)
        {
            error(tag, getStackTraceString(t));
            t = t.getCause();
            if (t != null)
            {
                error(tag, "Caused by:");
            }
        }
    }

    /**
     * Logs the exception as an error; it is not rethrown.
     */
    public static void errorThrowInDebug(String tag, Throwable t)
    {
        error(tag, t);
    }

    /**
     * Used for things we can watch for but are not critical to the running
     * of the app.
     */
    public static void warning(String tag, String msg)
    {
        if (_log != null)
            _log.warning(tag, msg);
    }

    public static void warning(String tag, Throwable t)
    {
        while (t != null)
        {
            warning(tag, getStackTraceString(t));
            t = t.getCause();
            if (t != null)
                warning(tag, "Caused by:");
        }
    }

    /**
     * Log a warning with an associated exception.
     *
     * @param tag tag for exception.
     * @param msg description of error.
     * @param t the exception to be logged.
     */
    public static void warning(String tag, String msg, Throwable t)
    {
        warning(tag, msg);
        warning(tag, t);
    }

    /**
     * What a Terrible Failure! Log an error.
     * This function actually treats it like an ERROR level and should not halt the program.
     */
    public static void wtf(String tag, String msg)
    {
        if (_log != null)
            _log.wtf(tag, msg);
    }

    /**
     * What a Terrible Failure!  Log an error with an exception.
     * This function actually treats it like an ERROR level and should not halt the program.
     */
    public static void wtf(String tag, Throwable t)
    {
        // The "Caused by:" separators go through error, not wtf. They are therefore filtered by
        // the error level bit.
        while (t != null)
        {
            wtf(tag, getStackTraceString(t));
            t = t.getCause();
            if (t != null)
                error(tag, "Caused by:");
        }
    }

    /**
     *  Logs the info to file.
     */
    public static void info(String tag, String msg, Map<String, String> attributes)
    {
        if (_log != null)
            _log.info(tag, msg, attributes);
    }

    public static void info(String tag, Map<String, String> attributes)
    {
        if (_log != null)
            _log.info(tag, attributes);
    }

    /**
     *  Logs the info to file.
     */
    public static void info(String tag, String msg)
    {
        if (_log != null)
            _log.info(tag, msg);
    }

    /**
     * Reads all the log files and combines them into one large document
     * formatted XML data. (Of course this is less than well formed XML from all
     * the errors and messages.) Note this is ALWAYS unencrypted.
     */
    public static String combineLogFiles(ILog.LogDirectoryInfo directoryInfo)
    {
        // Returns null without an instance.
        return _log == null ? null : _log.combineLogFiles(directoryInfo);
    }

    /**
     * Returns an empty string.
     */
    public static String combineLogFilesForHTMLViewing()
    {
        return new StringBuilder(8192).toString();
    }

    public static void deleteLogFiles(ILog.LogDirectoryInfo directoryInfo)
    {
        if (_log != null)
            _log.deleteLogFiles(directoryInfo);
    }

    public static String convertExceptionToString(Exception e)
    {
        return _log == null ? null : _log.convertExceptionToString(e);
    }

    /**
     * Given an object, dumps out the values as a sort of string representation used for loggings.
     * Primitives, enums, numbers and character data are written out; arrays and lists
     * are written with their length only.
     *
     * @param prefix text written before the object.
     * @param data Any object that will be logged.
     *
     * @return String representation of that object, ie. prefix(Type)={PRIM01=0; LIST01=List<5>; ARRY02=int[3]}
     */
    public static String getLogString(String prefix, Object data)
    {
        StringBuilder buffer = new StringBuilder(prefix);
        if (data != null)
        {
            buffer.append('(');
            buffer.append(data.getClass().getSimpleName());
            buffer.append(')');
        }
        buffer.append('=');
        if (data != null)
        {
            buffer.append('{');
            boolean addedFirst = false;

            // Lists only fields declared by the runtime class, so inherited fields are left out
            // and static fields are included.
            Field[] fields = data.getClass().getDeclaredFields();
            for (Field field : fields)
            {
                try
                {
                    Class<?> type = field.getType();
                    // Lets private fields be read. If this or the read throws, the field is
                    // reported as "err; " or "null-err; ".
                    field.setAccessible(true);
                    Object value = field.get(data);

                    boolean isPrimitive = type.isPrimitive();

                    // Boxed numbers and enums print through toString. Fields of any type not
                    // handled below, such as maps or nested objects, are skipped with no
                    // separator.
                    if ( isPrimitive || type.isEnum() || Number.class.isAssignableFrom(type) )
                    {
                        if (addedFirst)
                            buffer.append("; ");
                        else
                            addedFirst = true;

                        buffer.append(field.getName());
                        buffer.append('=');
                        buffer.append(value == null ? "null" : value.toString());
                    }
                    else if ( (CharSequence.class.isAssignableFrom(type)) ||
                              (Character.class.isAssignableFrom(type)) )
                    {
                        if (addedFirst)
                            buffer.append("; ");
                        else
                            addedFirst = true;
                        buffer.append(field.getName());
                        buffer.append('=');

                        if (value == null)
                            buffer.append("null");
                        else
                        {
                            // avoid huge strings in log files
                            buffer.append('"');
                            String val = value.toString();
                            // Example: a 250-character value prints its first 200 characters, then
                            // " ... [ 50 CHARACTERS TRUNCATED ]".
                            if(val.length() > MAX_FIELD_CHAR_LIMIT)
                            {
                                buffer.append(val.substring(0, MAX_FIELD_CHAR_LIMIT));
                                buffer.append(" ... [ ").append(val.length()-MAX_FIELD_CHAR_LIMIT).append(" CHARACTERS TRUNCATED ]");
                            }
                            else
                            {
                                buffer.append(val);
                            }
                            buffer.append('"');
                        }
                    }
                    else if (type.isArray())
                    {
                        if (addedFirst)
                            buffer.append("; ");
                        else
                            addedFirst = true;
                        
                        buffer.append(field.getName());
                        buffer.append('=');
                        // Prints the component type and length, never the elements, e.g.
                        // "key=byte[16]".
                        buffer.append(type.getComponentType().getSimpleName());
                        buffer.append('[');
                        buffer.append(value == null ? "null" : Array.getLength(value));
                        buffer.append(']');
                    }
                    else if (List.class.isAssignableFrom(type))
                    {
                        if (addedFirst)
                            buffer.append("; ");
                        else
                            addedFirst = true;
                        buffer.append(field.getName());
                        buffer.append("=List<");
                        // Prints the size only, e.g. "items=List<5>".
                        buffer.append(value == null ? "null" : ((List) value).size());
                        buffer.append('>');
                    }
                }
                catch (NullPointerException npe)
                {
                    buffer.append("null-err; ");
                }
                catch (Exception e)
                {
                    buffer.append("err; ");
                }
            }
            buffer.append('}');
        }
        else
        {
            // A null object gives "prefix=null; ", including the trailing space.
            buffer.append("null;");
        }

        buffer.append(' ');

        return buffer.toString();
    }
}
