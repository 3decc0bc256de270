package com.zenlano.core;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HSimpleDateFormat;
import com.zenlano.interfaces.ILog;
import com.zenlano.interfaces.ISettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes XML-like entries to files named by millisecond timestamp in _logDirPath: .log files are
 * AES-encrypted block by block, .txt files are plain. A new file is started past 128 KB, and the
 * oldest files are removed once the total passes 2 MB. Subclasses supply the debugger output.
 */
public abstract class LoggerInstance implements ILog
{
    private final static String LOG_FILE_EXTENSION_ENCRYPTED = ".log";
    private final static String LOG_FILE_EXTENSION_UNENCRYPTED = ".txt";
    private final static int AES_BLOCK_SIZE = 16;   // AES uses 128 bit blocks.

    /**
     * Static, so the directory and the date format are shared by every instance.
     */
    private static String _logDirPath;
    private static HSimpleDateFormat _dateFormatter =new HSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Used when locking for output or logging.
    private final static Object _lock = new Object();

    // Debugging mode does not encrypt
    private boolean _debug = false;
    /**
     * -1 has every bit set, so all levels are logged until setLogLevel narrows it. The bits are 1
     * verbose, 2 info, 4 warning, 8 error and 0x10 wtf.
     */
    private int _logLevel = -1;
    private boolean _useEncryption = true;

    // Writer used for logging
    private volatile FileOutputStream _writer;

    /**
     * One AES block of scratch space, reused by every write. The shown callers reach log only
     * while holding _lock.
     */
    private final byte[] _encryptedBuffer = new byte[AES_BLOCK_SIZE];
    private final byte[] _partialBuffer = new byte[AES_BLOCK_SIZE];

    private ISettings _settings = null;

    private HDateTime _lastTimestamp = new HDateTime();

    // Encryption related objects
    private SecretKeySpec _aesKey = null;
    private Cipher _aesEncrypter = null;

    // Keeping track of file size.
    private volatile int _bytesWritten = 0;
    /**
     * 131072 = 128 * 1024.
     */
    private final static int MAXIMUM_INDIVIDUAL_FILE_SIZE_BYTES = 131072;   // 128KBs
    /**
     * 2097152 = 2 * 1024 * 1024, room for 16 full-sized files.
     */
    private final static int MAXIMUM_SPACE_ALLOWED_BYTES = 2097152;         // 2MBs

    public LoggerInstance()
    {
        // Timestamps are written in GMT. The formatter is static, so every constructor call resets
        // the shared one.
        _dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public void setSettings(ISettings value)
    {
        _settings = value;
    }

    /**
     * Given an encryption key, encrypt from now on. If key is NULL, write logs unencrypted.
     */
    private void setEncryptionKey(byte[] encryptionKey)
    {
        SecretKeySpec secretKeySpec = null;
        Cipher encryptionCipher = null;

        if (encryptionKey != null)
        {
            try
            {
                secretKeySpec = new SecretKeySpec(encryptionKey, "AES");
                // With ECB and NoPadding, each 16-byte block is encrypted on its own and update
                // accepts whole blocks only. This is why writeEncrypted pads every entry to a
                // block boundary itself.
                encryptionCipher = Cipher.getInstance("AES/ECB/NoPadding");
                encryptionCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            }
            catch (NoSuchAlgorithmException algoEx)
            {
                // Failures are rethrown unchecked out of startLogging. A key must be 16, 24 or 32
                // bytes, or init throws InvalidKeyException.
                throw new RuntimeException(algoEx);
            }
            catch (NoSuchPaddingException paddingEx)
            {
                throw new RuntimeException(paddingEx);
            }
            catch (InvalidKeyException keyEx)
            {
                throw new RuntimeException(keyEx);
            }
        }

        // A null key clears both fields. isEncrypted then becomes false, and new files get the
        // .txt extension.
        _aesKey = secretKeySpec;
        _aesEncrypter = encryptionCipher;
    }

    /**
     * All logged XML data is made safe by replacing characters
     * which need to be escaped with their XML representations.
     *
     *
     * @param msg the XML message.
     *
     * @return a safe XML string.
     */
    private static String makeXMLSafe(String msg)
    {
        // Ampersand is replaced first, so entities created by the later replacements are not
        // escaped again ("<" becomes "&lt;", not "&amp;lt;"). Single quotes are left as is; values
        // are written inside double quotes.
        String output = msg;
        if (msg == null)
            output = "";
        else
        {
            // special XML characters
            output = msg
                    .replace("&", "&amp;")
                    .replace(">", "&gt;")
                    .replace("<", "&lt;")
                    .replace("\"", "&quot;");
        }

        return output;
    }

    public void close()
    {
        if (_writer != null)
        {
            try
            {
                _writer.close();
                _writer = null;
            }
            catch (IOException e)
            {
                // ignored
            }
        }
    }

    public boolean isEncrypted()
    {
        // Writing encrypted always needs a cipher. Outside debug mode the _useEncryption flag is
        // ignored.
        return (!_debug || _useEncryption) && (_aesEncrypter != null);
    }

    public String getLogDirPath()
    {
        return _logDirPath;
    }

    public void setLogDir(String logDirPath)
    {
        synchronized(_lock)
        {
            // Only the first path is stored. A later call changes nothing unless it passes exactly
            // the stored path. logDirPath must not be null. A trailing separator is stripped
            // because file paths are joined with File.separator.
            if (_logDirPath == null || _logDirPath.equals(logDirPath))
            {
                if (logDirPath.endsWith(File.separator))
                    _logDirPath = logDirPath.substring(0, logDirPath.length() - 1);
                else
                    _logDirPath = logDirPath;
            }
        }
    }

    public void setDebug(boolean debug)
    {
        _debug = debug;
    }

    public void setLogLevel(int levels)
    {
        _logLevel = levels;
    }

    public int getLogLevel()
    {
        return _logLevel;
    }

    /**
     * This setting is ONLY applied when in DEBUG mode, In DEBUG
     * mode, you can turn it on or off.
     */
    public void setEncryption(boolean encrypt)
    {
        // Outside debug mode, any call forces encryption back on. setDebug(true) has to come
        // before setEncryption(false).
        if (_debug)
            _useEncryption = encrypt;
        else
            _useEncryption = true;
    }

    public boolean getEncryption()
    {
        return isEncrypted();
    }

    /**
     * Get a new file name that does NOT conflict and contains either
     * the .log or .txt extension depending on the encryption flag of the class
     */
    private File getNewLogFileName()
    {
        File dir = new File(_logDirPath);
        String[] filenames = dir.list();
        long numericalFilename = System.currentTimeMillis();
        long fileNameOnDisk = 0;
        // Only called after startLogging has made sure the directory exists, since list() returns
        // null for a missing directory.
        if (filenames.length > 0)
        {
            Arrays.sort(filenames);
            // Walks names from newest to oldest. Every .log or .txt name here is expected to be
            // numeric, or parseLong throws. String order matches numeric order only while all
            // names have the same digit count.
            for (int i = filenames.length - 1; i >= 0;--i)
            {
                String filename = filenames[i];
                if (filename.endsWith(LOG_FILE_EXTENSION_ENCRYPTED))
                {
                    String baseName = filename.substring(0, filename.length() - LOG_FILE_EXTENSION_ENCRYPTED.length());
                    fileNameOnDisk = Long.parseLong(baseName);
                    break;
                }
                else if (filename.endsWith(LOG_FILE_EXTENSION_UNENCRYPTED))
                {
                    String baseName = filename.substring(0, filename.length() - LOG_FILE_EXTENSION_UNENCRYPTED.length());
                    fileNameOnDisk = Long.parseLong(baseName);
                    break;
                }
            }
        }

        // Make sure we don't create files earlier than we already have as it wreaks
        // havoc on later file listings (and oldest first deletion routines).
        if (fileNameOnDisk >= numericalFilename)
            numericalFilename = fileNameOnDisk + 1;

        String fileNamePath = _logDirPath + File.separator + numericalFilename + (isEncrypted() ? LOG_FILE_EXTENSION_ENCRYPTED : LOG_FILE_EXTENSION_UNENCRYPTED);
        return new File(fileNamePath);
    }

    /**
     * This function starts logging with the given key for encryption.
     */

    @Override
    public void startLogging(byte[] encryptionKey)
    {
        boolean wasPreviouslyOpen = _writer != null;
        boolean wasPreviouslyEncrypted = wasPreviouslyOpen && _aesEncrypter != null;

        synchronized (_lock)
        {
            // Close the log file and null the writer so we can start a new one.
            close();
            // Trimming runs before the new file is created. The newest existing file is kept
            // because the trim loop never deletes the last name in sorted order.
            enforceRetentionLimits();

            // A new allowed number of bytes per file.
            _bytesWritten = 0;

            setEncryptionKey(encryptionKey);

            File dir = new File(_logDirPath);
            if (!dir.exists() && !dir.mkdirs())
            {
                // If the directory can't be created, _writer stays null. Every later write tries
                // again through ensureLogging, and drops its entry if that fails.
                return;
            }

            // Open it for writing.
            File fileName = getNewLogFileName();
            try
            {
                _writer = new FileOutputStream(fileName);

                if (wasPreviouslyOpen)
                    verbose("Logs", "Starting " + fileName.getName());
            }
            catch (FileNotFoundException e)
            {
                // this shouldn't ever happen... and logging this error is pointless....
                return;
            }
        }

        // These messages go through info, which takes _lock itself, so they are written after the
        // lock is released.
        if(wasPreviouslyEncrypted == false && isEncrypted())
        {
            info(wasPreviouslyOpen ? "Logs" : "Start", "Switching to encrypted mode.");
        }
        else if(wasPreviouslyOpen == false)
        {
            info(wasPreviouslyOpen ? "Logs" : "Start", "Using unencrypted mode.");
        }

        if(wasPreviouslyOpen == false)
        {
            info("Start", "LogDir="+_logDirPath);
        }
    }

    /**
     * Reopens with the key currently held. If the key is null, or encryption is off in debug mode,
     * the next file is plaintext and _aesKey becomes null. Later rotations then stay plaintext.
     */
    private void startLogging()
    {
        if (_aesKey != null && isEncrypted())
            startLogging(_aesKey.getEncoded());
        else
            startLogging(null);
    }

    private void ensureLogging()
    {
        if (_writer == null)
            startLogging();
    }

    /**
     * Log certain information that will help with debugging.
     */
    public void verbose(String tag, String msg)
    {
        if ((_logLevel & 1) != 0)
        {
            synchronized (_lock)
            {
                if (_debug)
                {
                    logDebuggerVerbose(tag, msg);
                }
                log("V", tag, msg);
            }
        }
    }

    public void error(String tag, String msg)
    {
        if ((_logLevel & 8) != 0)
        {
            synchronized (_lock)
            {
                if (_debug)
                {
                    logDebuggerError(tag, msg);
                }
                log("E", tag, msg);
            }
            // WTF Errors are not presented like traditional exceptions. Kept outside the log's lock:
            // the settings log under their own lock, and the two orders would deadlock.
            setLastWtfError(msg);
        }
    }

    public void warning(String tag, String msg)
    {
        if ((_logLevel & 4) != 0)
        {
            synchronized (_lock)
            {
                if (_debug)
                {
                    logDebuggerWarning(tag, msg);
                }
                log("W", tag, msg);
            }
        }
    }

    public void wtf(String tag, String msg)
    {
        if ((_logLevel & 0x10) != 0)
        {
            synchronized (_lock)
            {
                if (_debug)
                {
                    logDebuggerWTF(tag, msg);
                }
                log("TF", tag, msg);
            }
            // WTF Errors are not presented like traditional exceptions. Kept outside the log's lock:
            // the settings log under their own lock, and the two orders would deadlock.
            setLastWtfError(msg);
        }
    }

    public void info(String tag, String msg, Map<String, String> attributes)
    {
        if ((_logLevel & 2) != 0)
        {
            synchronized (_lock)
            {
                if (_debug && msg != null)
                {
                    logDebuggerInfo(tag, msg);
                }
                log("I", tag, msg, attributes);
            }
        }
    }

    public void info(String tag, Map<String, String> attributes)
    {
        if ((_logLevel & 2) != 0)
        {
            synchronized (_lock)
            {
                log("I", tag, null, attributes);
            }
        }
    }

    public void info(String tag, String msg)
    {
        info(tag, msg, null);
    }

    /**
     * Starts a new log file once the current one has grown past
     * the maximum individual file size.
     */
    private void enforceIndividualFileSizeLimits()
    {
        // Checked after each write, so a file can exceed 128 KB by up to one entry before
        // rotation.
        if(_bytesWritten > MAXIMUM_INDIVIDUAL_FILE_SIZE_BYTES)
        {
            startLogging();
        }
    }

    private static void enforceRetentionLimits()
    {
        File directory = new File(_logDirPath);
        String[] children = directory.list();
        if(children == null)
        {
            // there are no logs to clear (there is no directory)
            return;
        }

        long bytesUsed = 0;
        for(String filename : children)
        {
            if(filename.endsWith(LOG_FILE_EXTENSION_ENCRYPTED) || filename.endsWith(LOG_FILE_EXTENSION_UNENCRYPTED))
            {
                // Only .log and .txt files count toward the 2 MB total.
                bytesUsed += (new File(_logDirPath + File.separatorChar + filename)).length();
            }
        }

        if(bytesUsed > MAXIMUM_SPACE_ALLOWED_BYTES)
        {
            // logs are timestamped so they are oldest first in the list
            Arrays.sort(children);
            // Stops before the last name in sorted order, so that entry is never deleted, even
            // while the total stays over the limit.
            for(int i = 0; bytesUsed > MAXIMUM_SPACE_ALLOWED_BYTES && i < children.length-1; ++i)
            {
                String filename = children[i];
                if(filename.endsWith(LOG_FILE_EXTENSION_ENCRYPTED) || filename.endsWith(LOG_FILE_EXTENSION_UNENCRYPTED))
                {
                    File file = new File(_logDirPath + File.separatorChar + filename);
                    long sizeInBytes = file.length();
                    try
                    {
                        if (file.delete())
                        {
                            // A failed delete leaves the total unchanged, and the loop moves on to
                            // the next file.
                            bytesUsed -= sizeInBytes;
                        }
                    }
                    catch (Exception e)
                    {
                        // The file was locked or something else went terribly freakin' wrong.
                    }
                }
            }
        }
    }

    /**
     * Put a message in the log file, encrypted with AES when a key is set.
     */
    private void log(String category, String tag, String msg, Map<String, String> attributes)
    {
        HDateTime timestamp = new HDateTime();
        StringBuilder buffer = new StringBuilder(256);
        buffer.append('<');
        buffer.append(category);
        buffer.append(" ts=\"");
        buffer.append(_dateFormatter.format(timestamp));
        buffer.append('"');
        if (!Utilities.isNullOrEmpty(tag))
        {
            buffer.append(" tag=\"");
            // The tag is written as is. Only attribute values and the message pass through
            // makeXMLSafe.
            buffer.append(tag);
            buffer.append('"');
        }
        if (attributes != null)
        {
            StringBuilder attributeBuffer = new StringBuilder();
            for (Map.Entry<String, String> entry : attributes.entrySet())
            {
                attributeBuffer.append(' ');
                attributeBuffer.append(entry.getKey());
                attributeBuffer.append("=\"");
                attributeBuffer.append(makeXMLSafe(entry.getValue()));
                attributeBuffer.append('"');
            }

            buffer.append(attributeBuffer);
        }

        // It could be a custom tag without any message
        if (Utilities.isNullOrEmpty(msg))
        {
            buffer.append("/>\n");
        }
        else
        {
            buffer.append('>');
            buffer.append(makeXMLSafe(msg));
            buffer.append("</");
            buffer.append(category);
            buffer.append(">\n");
        }

        String outputText = buffer.toString();
        if (isEncrypted())
        {
            writeEncrypted(outputText.getBytes());
        }
        else
        {
            writeUnencrypted(outputText);
        }

        // If we are over the size, close the file and set a new file.
        enforceIndividualFileSizeLimits();

        // Check and see if time has gone backwards.
        long diff = ((timestamp.getTime() - _lastTimestamp.getTime())/1000);
        // _lastTimestamp is updated before the warning. The warning's own log call then sees a
        // forward step and does not warn again.
        _lastTimestamp = timestamp;

        if(diff < 0)
        {
            warning("RTC", "System clock was set back at least " + (-diff) + " seconds.");
        }
    }

    private void log(String category, String tag, String msg)
    {
        log(category, tag, msg, null);
    }

    /**
     * Used internally by {@link #log(String, String, String, Map)}.
     */
    private void writeEncrypted(byte[] msg)
    {
        // Example: a 37-byte entry gives 2 full blocks and a 5-byte tail. The tail is padded with
        // 11 zero bytes, so 48 bytes are written.
        final int fullBlocks = msg.length / AES_BLOCK_SIZE;
        final int partialBlockLen = msg.length % AES_BLOCK_SIZE;

        try
        {
            // Make sure we are logging.
            ensureLogging();
            if (_writer == null)
                return;

            // Process the full blocks (will be MOST of it).
            for (int i = 0; i < fullBlocks; ++i)
            {
                _aesEncrypter.update(msg, i * AES_BLOCK_SIZE, AES_BLOCK_SIZE, _encryptedBuffer);
                _writer.write(_encryptedBuffer);
            }

            // Check and see if we have a partial block. If so, do it
            if (partialBlockLen > 0)
            {
                System.arraycopy(msg, fullBlocks * AES_BLOCK_SIZE, _partialBuffer, 0, partialBlockLen);
                // The zero padding is removed again by decryptSingleLog, which strips every NUL
                // character. A NUL inside a message is lost the same way.
                Arrays.fill(_partialBuffer, partialBlockLen, AES_BLOCK_SIZE, (byte)0);

                _aesEncrypter.update(_partialBuffer, 0, AES_BLOCK_SIZE, _encryptedBuffer);
                _writer.write(_encryptedBuffer);
            }

            // Flush it out to the disk.
            _writer.flush();
            // Counts ciphertext bytes, which is 48 for the 37-byte example above.
            _bytesWritten += (partialBlockLen != 0 ? fullBlocks + 1 : fullBlocks) * AES_BLOCK_SIZE;
        }
        catch (IOException ioe)
        {
            // This should never happen, Log to System. Unable to do logger internal failure.
        }
        catch (GeneralSecurityException gse)
        {
            // This should never happen, Log to System. Unable to do logger internal failure.
        }
    }

    /**
     * Used internally by {@link #log(String, String, String, Map)}.
     */
    private void writeUnencrypted(String msg)
    {
        try
        {
            // Make sure we are logging.
            ensureLogging();
            if (_writer == null)
                return;

            byte[] binaryMessage = msg.getBytes();

            // Log it to the file.
            _writer.write(binaryMessage);
            _writer.flush();

            // Counts characters, not bytes written. Multi-byte characters make the file larger
            // than this count.
            _bytesWritten += msg.length();
        }
        catch (IOException ioe)
        {
            // This should never happen, Log to System. Unable to do logger internal failure.
        }
    }

    /**
     * Given a directory info, deletes all files in the directory info.
     *
     * @param logDirInfo directory of files.
     */
    @Override
    public void deleteLogFiles(LogDirectoryInfo logDirInfo)
    {
        // Deletes every name listed by combineLogFiles, non-log files included. File.delete
        // reports a missing file by returning false rather than throwing.
        for (String filename : logDirInfo._files)
        {
            try
            {
                new File(_logDirPath + File.separator + filename).delete();
            }
            catch(Exception e)
            {
                // This is OK, either the file doesn't exist or it is in use.
                // Just log it and continue.
                info("AndroidLogger", "File may not exist or may be in use: " + filename);
            }
        }
    }

    /**
     * Reads all the log files and combines them into one large document
     * formatted XML data. (Of course this is less than well formed XML from all
     * the errors and messages.) Note this is ALWAYS unencrypted.
     *
     * @param logDirInfo directory of files that can be read.
     *
     * @return string of complete XML.
     */
    @Override
    public String combineLogFiles(LogDirectoryInfo logDirInfo)
    {
        StringBuffer output = new StringBuffer();
        File directory = new File(_logDirPath);
        byte[] bytes = new byte[1024];

        byte[] encryptedBytes = new byte[AES_BLOCK_SIZE];

        logDirInfo._filesIncluded = 0;
        logDirInfo._filesWithErrors = 0;
        // The directory is listed before the rotation below. The newly opened file is therefore
        // left out of the combine, and out of a later deleteLogFiles on the same info.
        logDirInfo._files = directory.list();

        // The log files are added in timestamp order - oldest file first
        Arrays.sort(logDirInfo._files);

        // Before we read the log files, we need to ensure the current file
        // is closed.  After this point, a new file will be used.
        info("Logs", "Switching log files before combining.");
        // Closes the file being combined, so it is read complete, and opens a new one with the
        // current key.
        startLogging();

        for (String filename : logDirInfo._files)
        {
            // Handle encrypted logs
            if (filename.endsWith(LOG_FILE_EXTENSION_ENCRYPTED))
            {
                try
                {
                    FileInputStream reader = new FileInputStream(_logDirPath + File.separator + filename);

                    ByteArrayOutputStream binaryOutput  = new ByteArrayOutputStream();
                    int count = reader.read(encryptedBytes);
                    // Reads whole 16-byte blocks only. The first read that returns fewer bytes
                    // ends the file.
                    while (count == AES_BLOCK_SIZE)
                    {
                        binaryOutput.write(encryptedBytes);
                        count = reader.read(encryptedBytes);
                    }
                    reader.close();

                    // Decrypts with the current _aesKey. If no key is set, init throws and the
                    // file is recorded as an error entry.
                    String logContent = decryptSingleLog(binaryOutput.toByteArray());
                    output.append(logContent);

                    ++logDirInfo._filesIncluded;
                }
                catch (FileNotFoundException fnfe)
                {
                    // This file may have gone away during copying, it is OK to copy the rest
                }
                catch (Exception e)
                {
                    // decryption failed, record the error and go on with the next file.
                    output.append("<err>Exception: " + filename + ": " + makeXMLSafe(e.getMessage()) + "</err>\n");
                    ++logDirInfo._filesWithErrors;
                }
            }

            // Handle unencrypted logs
            else if (filename.endsWith(LOG_FILE_EXTENSION_UNENCRYPTED))
            {
                try
                {
                    FileInputStream reader = new FileInputStream(_logDirPath + File.separator + filename);
                    int count = reader.read(bytes);
                    while (count != -1)
                    {
                        if (count > 0)
                            output.append(new String(bytes, 0, count, "UTF-8"));
                        count = reader.read(bytes);
                    }
                    reader.close();

                    ++logDirInfo._filesIncluded;
                }
                catch (FileNotFoundException fnfe)
                {
                    // This file may have gone away during copying, it is OK to copy the rest
                }
                catch (Exception e)
                {
                    output.append("<err>Exception: " + filename + ": " + makeXMLSafe(e.getMessage()) + "</err>\n");
                    ++logDirInfo._filesWithErrors;
                }
            }
        }

        return output.toString();
    }

    /**
     * Based on the internal encryption key, decrypts the log.
     *
     * @param data binary of the encrypted log to be decrypted.
     * @return returns a string version of the log.
     */
    private String decryptSingleLog(byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            IllegalBlockSizeException,
            BadPaddingException
    {
        Cipher encryptionCipher = Cipher.getInstance("AES/ECB/NoPadding");
        encryptionCipher.init(Cipher.DECRYPT_MODE, _aesKey);

        byte[] decryptedBytes = encryptionCipher.doFinal(data);
        String logString = new String(decryptedBytes);
        // Drops the zero bytes that writeEncrypted used to pad each entry's last block.
        logString = logString.replace("" + (char)0, "");

        return logString;
    }

    protected void finalize()
    {
        try
        {
            close();
            super.finalize();
        }
        catch (Throwable throwable)
        {
            // nothing much we can do about a finalize exception
        }
    }

    /**
     * Debugging helper function, shows all stack traces as human-readable strings.
     *
     * @param e Exception that was thrown.
     *
     * @return human readable, condensed representation of the exception and stack calls.
     */
    public String convertExceptionToString(Exception e)
    {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String s = writer.toString();
        return s;
    }

    public void setLastWtfError(String error)
    {
        if(_settings != null)
            _settings.setValue("TF_ERROR", error, ISettings.SettingType.CONFIG);
    }

    public String getLastWtfError()
    {
        return (_settings == null) ? null : _settings.getValue("TF_ERROR", ISettings.SettingType.CONFIG);
    }

    protected abstract void logDebuggerVerbose(String tag, String msg);
    protected abstract void logDebuggerError(String tag, String msg);
    protected abstract void logDebuggerWarning(String tag, String msg);
    protected abstract void logDebuggerWTF(String tag, String msg);
    protected abstract void logDebuggerInfo(String tag, String msg);
}
