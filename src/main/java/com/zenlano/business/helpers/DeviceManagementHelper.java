package com.zenlano.business.helpers;

import com.zenlano.business.MobileException;
import com.zenlano.core.Base64;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.core.XMLUtilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IDeviceManagementHelper;
import com.zenlano.interfaces.IMobileCollection;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lib.core.crypto.HKeyFactory;
import lib.core.crypto.RSAWithOEAP;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeviceManagementHelper implements IDeviceManagementHelper
{
    private static final String LOG_TAG = "DeviceManagement";

    private static final String UNKNOWN_IDENTIFIER = "Unknown";

    private static final String _deviceManagementFileBasename = "DeviceMgmt";
    private static final String DEVICE_MANAGEMENT_FILE_ENCODING = "UTF-8";

    private final String _deviceManagementFilePath;
    private final String _deviceManagementTemporaryOldFilePath;
    private final String _deviceManagementTemporaryNewFilePath;

    private final String _deviceManagementBackupFilePath;
    private final String _deviceManagementBackupTemporaryOldFilePath;
    private final String _deviceManagementBackupTemporaryNewFilePath;

    private final ISystemAPI _system;

    private static final String DEVICE_PROFILE_ELEMENT_NAME = "profile";
    private static final String SERVER_CODE_ATTR_NAME = "serverCode";

    private static final String DEVICE_ID_ELEMENT_NAME = "deviceId";
    private static final String DEVICE_TOKEN_ELEMENT_NAME = "deviceToken";
    private static final String DEVICE_KEY_ELEMENT_NAME = "deviceKey";
    private static final String DEVICE_ENCRYPTION_KEY_ELEMENT_NAME = "deviceEncKey";
    private static final String DEVICE_SIGNATURE_KEY_ELEMENT_NAME = "deviceSigKey";

    private static DeviceManagementHelper _singletonHelper;
    
    private ProfileCache _cachedProfile;


    /**
     * Standard constructor
     */
    protected DeviceManagementHelper(final ISystemAPI system, final String primaryStorageDataDir, final String backupStorageDataDir)
    {
        _system = system;

        _deviceManagementBackupFilePath          = FileUtils.buildPath(backupStorageDataDir, _deviceManagementFileBasename + ".xml");
        _deviceManagementBackupTemporaryOldFilePath = FileUtils.buildPath(backupStorageDataDir, _deviceManagementFileBasename + ".bak");
        _deviceManagementBackupTemporaryNewFilePath = FileUtils.buildPath(backupStorageDataDir, _deviceManagementFileBasename + ".new");

        _deviceManagementFilePath          = FileUtils.buildPath(primaryStorageDataDir, _deviceManagementFileBasename + ".xml");
        _deviceManagementTemporaryOldFilePath = FileUtils.buildPath(primaryStorageDataDir, _deviceManagementFileBasename + ".bak");
        _deviceManagementTemporaryNewFilePath = FileUtils.buildPath(primaryStorageDataDir, _deviceManagementFileBasename + ".new");

        // Only the first instance ever constructed becomes the shared singleton. Later instances
        // are created but never replace it.
        synchronized (DeviceManagementHelper.class)
        {
            if (_singletonHelper == null)
            {
                _singletonHelper = this;
            }
        }
    }


    private DeviceManagementHelper(final ISystemAPI system)
    {
        this(system,
                system.Storage().getOnboardStorageDataDir(),
                system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.DEVICEMGMT_BACKUP).dataDir);
    }
    
    
    public static DeviceManagementHelper getInstance(final ISystemAPI systemApi)
    {
        // The check and the assignment are done under the class lock, so concurrent first calls
        // create a single instance.
        synchronized (DeviceManagementHelper.class)
        {
            if (_singletonHelper == null)
            {
                _singletonHelper = new DeviceManagementHelper(systemApi);
            }
        }

        return _singletonHelper;
    }


    /**
     * The text is encrypted with the profile's main device key, not the separate encryption key.
     * The cast to RSAPublicKey fails with ClassCastException if the key is not RSA.
     */
    private String encryptForTransmission(final String serverCode, final String plaintext)
    {
        try
        {
            final PublicKey devicePublicKey = getDevicePublicKey(serverCode);
            //Assumes RSA
            return new RSAWithOEAP((RSAPublicKey)devicePublicKey).encryptToString(plaintext);
        }
        catch (GeneralSecurityException e)
        {
            throw new MobileException(e);
        }
    }

    

    /**
     * Appends the name=value pair to the specified StringBuilder, if 'value' is
     * not null or empty. It also appends the ',' if 'builder' is not empty.
     */
    private static void addValue(final StringBuilder builder, final String name, final String value)
    {
        // Null and empty values are dropped entirely, so neither the name nor a separator is
        // written. For example, MODEL=X followed by an empty OSVERSION gives just "MODEL=X".
        if (Utilities.isNullOrEmpty(value))
        {
            return;
        }

        if (builder.length() != 0)
        {
            builder.append(',');
        }

        builder.append(name);
        builder.append('=');
        //Do not allow ',' (which separates key/value pairs) to appear inside values.
        builder.append(value.replace(",", ""));
    }


    /**
     * Replaces the specified file with the new version.
     * If "filePath" does not exist, this simply moves "new" to "file".
     * 
     * Otherwise there is a rolling history that we use.
     * The new version is actually saved by moving "filePath" to "old", and then
     * saving the new version to "filePath".
     * 
     * This protects us against power outage:
     *  1) If the battery dies while we're saving the new version, we recover from the old version.
     *  2) If the battery dies right after we move the new version to its place, it is intact.
     *  
     * Both protections are needed because the file move operation is not atomic, so there is no way
     * to determine at which point the power dies, the fact that we can recover from old to new means
     * that we recover just fine (see loadOrCreateDeviceManagementFile).
     */
    private static void replaceWithNewVersion(final String filePath,
                                              final String oldFilePath,
                                              final String newFilePath) throws IOException
    {
        // The caller must write the complete "new" file first; this method only renames files and
        // never writes content.
        if (!FileUtils.fileExists(newFilePath))
        {
            throw new MobileException("File does not exist: " + newFilePath);
        }

        if (FileUtils.fileExists(filePath))
        {
            //Note - the order of those 2 lines is important so that if there is a power failure
            //in between them, there is still "old" to recover from.  If we were to delete "old"
            //and then moving "filePath" => "oldFilePath" fails, it's all bad....
            if (FileUtils.fileExists(oldFilePath)) FileUtils.delete(oldFilePath);
            // Moving the current file to "old" before the new file is moved in means at least one
            // complete version stays on disk if power fails between the two moves.
            FileUtils.move(filePath, oldFilePath);
        }

        // When no current file exists, this is the only move, and "new" becomes the file directly.
        FileUtils.move(newFilePath, filePath);
    }


    /**
     * Returns null when no child element has this name and throws when there is more than one.
     * Text and other non-element nodes are ignored.
     */
    private static Element getSingletonChildElement(final Element parent, final String childNodeName)
    {
        final NodeList children = parent.getChildNodes();
        final int numChildren = children.getLength();

        Element retval = null;

        for (int i = 0; i < numChildren; i++)
        {
            final Node child = children.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                if (child.getNodeName().equals(childNodeName))
                {
                    if (retval != null)
                    {
                        throw new MobileException(String.format(Locale.US,
                                                                "Device Management - Node '%s' has more than one child named '%s'.",
                                                                parent.getNodeName(),
                                                                childNodeName));
                    }

                    retval = (Element)child;
                }
            }
        }

        return retval;
    }


    private static Element getSingletonChildElementNotNull(final Element parent,
                                                           final String childNodeName)
    {
        final Element element = getSingletonChildElement(parent, childNodeName);
        if (element == null)
        {
            throw new MobileException(String.format(Locale.US,
                                                    "Device Management - Node '%s' has no child named '%s'.",
                                                    parent.getNodeName(),
                                                    childNodeName));
        }

        return element;
    }


    /**
     * Returns the first profile whose serverCode attribute matches ignoring case, or null. A
     * profile with no serverCode attribute yields an empty string, which never equals a non-empty
     * agency code.
     */
    private static Element findProfileElement(final Document document, final String agencyCode)
    {
        final NodeList possibleProfiles = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < possibleProfiles.getLength(); i++)
        {
            final Element profile = (Element)possibleProfiles.item(i);
            if (profile.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            if (!profile.getNodeName().equals(DEVICE_PROFILE_ELEMENT_NAME))
            {
                continue;
            }

            final String serverCode = profile.getAttribute(SERVER_CODE_ATTR_NAME);

            // The case-insensitive match means codes that differ only in case share one profile.
            if (serverCode.equalsIgnoreCase(agencyCode))
            {
                return profile;
            }
        }

        //Not found.
        return null;
    }


    /**
     * Secure processing is turned on for the factory before the transformer is created, so the
     * setting applies to this transformer.
     */
    protected static void saveDeviceManagementFile(final Document document, final OutputStream outputStream)
            throws TransformerException
    {
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();

        // Enable XXE prevention
        transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

        final Transformer transformer = transformerFactory.newTransformer();

        final DOMSource xmlSource = new DOMSource(document);
        final StreamResult result = new StreamResult(outputStream);
        transformer.transform(xmlSource, result);
    }


    /**
     * After a successful return, the primary file holds this document, and the previous primary,
     * if there was one, is kept as "old".
     */
    protected void saveDeviceManagementFile(final Document document)
            throws IOException
    {
        //We need to swap in the new version of the file AFTER the file is fully saved.
        //Protecting against power outage - if the file write is done in the wrong order,
        //or half-way done we must at all times preserve a previous version that is intact.
        //Otherwise next time the user will find him/herself unregistered!

        OutputStream outputStream = null;

        try
        {
            // The document is always written to the "new" path, never over the primary file, so an
            // interrupted write cannot corrupt the version that loadOrCreateDeviceManagementFile
            // reads first.
            outputStream = new FileOutputStream(new File(_deviceManagementTemporaryNewFilePath));
            saveDeviceManagementFile(document, outputStream);
        }
        catch (final Exception e)
        {
            //Remove the partially written file.
            FileUtils.delete(_deviceManagementTemporaryNewFilePath);

            throw new MobileException("Failed to delete partial device management file", e);
        }
        finally
        {
            if (outputStream != null)
            {
                // The stream is closed before replaceWithNewVersion runs, so the renamed file is
                // fully flushed and no open handle remains on it.
                outputStream.close();
            }
        }

        //Only "NEW" and "OLD" are written - never save in place.
        replaceWithNewVersion(_deviceManagementFilePath,
                              _deviceManagementTemporaryOldFilePath,
                              _deviceManagementTemporaryNewFilePath);
    }


    /**
     * Returns a list of existing file paths that are potential backups to
     * '_deviceManagementFilePath'.
     */
    private List<String> getPotentialBackups()
    {
        // The order matters: "new" is tried before "old", because a "new" that survives a
        // completed write is the most recent version, while "old" is one save behind.
        final String[] potentialFiles = {
                _deviceManagementTemporaryNewFilePath,
                _deviceManagementTemporaryOldFilePath
        };

        final List<String> retval = new ArrayList<String>();

        for (final String filePath : potentialFiles)
        {
            if (FileUtils.fileExists(filePath))
            {
                retval.add(filePath);
            }
        }

        return retval;
    }


    /**
     * Never returns null.  The primary file is [Device]:_deviceManagementFilePath.
     * If the primary file is missing or corrupted, it is restored from either the temporary files,
     * or creates a new file if that fails.  The restoration logic saves the restored version as the primary file.
     *  
     * Note that this in-memory file is never saved to the file system unless there is a change.
     */
    protected Document loadOrCreateDeviceManagementFile()
    {
        final DocumentBuilder builder;

        try
        {
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            builder = docBuilderFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new MobileException(e);
        }

        //First try to read the first file.
        if (FileUtils.fileExists(_deviceManagementFilePath))
        {
            try
            {
                return builder.parse(new File(_deviceManagementFilePath));
            }
            catch (final Exception e)
            {
                Logger.error(LOG_TAG,
                             "Unable to read primary device management file " + _deviceManagementFilePath,
                             e);
            }
        }

        //We couldn't read the first file, so let's look for any potential backups.

        for (final String backupFilePath : getPotentialBackups())
        {
            try
            {
                // The backup is copied over the primary before parsing, so a successful restore
                // also repairs the primary file on disk. If the parse fails, the primary now holds
                // that backup's bytes, and the loop moves on to the next candidate.
                FileUtils.copy(backupFilePath, _deviceManagementFilePath);
                //If can't copy the file, try the next one.
                final Document retval = builder.parse(new File(_deviceManagementFilePath));

                Logger.info(LOG_TAG, "Restored and loaded backup device management file " + backupFilePath);

                //This was a backup, now copied over the primary file.
                return retval;
            }
            catch (final Exception e)
            {
                Logger.error(LOG_TAG,
                             "Unable to read backup device management file " + backupFilePath,
                             e);
            }
        }

        //We couldn't read anything, so let's attempt to create a fresh, blank one.
        try
        {
            Logger.info(LOG_TAG, "Creating new device management document (in memory)");
            // A fixed, well-formed literal is parsed here, so a failure points to a broken parser
            // setup, not to bad data. It is rethrown unchecked because no fallback remains.
            return builder.parse(new ByteArrayInputStream("<?xml version='1.0' encoding='utf-8' standalone='yes'?><profiles/>".getBytes(DEVICE_MANAGEMENT_FILE_ENCODING)));
        }
        catch (final Exception e)
        {
            //CAN'T FIX!
            throw new RuntimeException(e);
        }
    }


    /**
     * Tries to load the cache for 'agencyCode'
     * If the cache is already loaded for the 'agencyCode' does nothing.
     * Otherwise loads it.
     * @return 'true' iff the cache is loaded
     */
    private boolean tryLoadCache(final String agencyCode)
    {

        if(Utilities.isNullOrEmpty(agencyCode))
        {
            throw new IllegalArgumentException("agencyCode");
        }

        final ProfileCache current = _cachedProfile;
        // The cache holds one profile at a time. A request for a different agency code discards it
        // and reloads from the file. The comparison ignores case, matching findProfileElement.
        if(current != null && current._agencyCode.equalsIgnoreCase(agencyCode))
        {
            //We tried to load this before.
            return true;
        }

        try
        {
            final Document document  = loadOrCreateDeviceManagementFile();

            final Element profile;
            // If the document has no profile for this code, the method falls through to return
            // false without touching the existing cache.
            if ((profile = findProfileElement(document, agencyCode)) != null)
            {
                final Element deviceElement   = XMLUtilities.getUniqueImmediateChildElement(profile, DEVICE_ID_ELEMENT_NAME);
                final String deviceID         = deviceElement.getTextContent();

                final Element deviceTokenElement  = XMLUtilities.getUniqueImmediateChildElement(profile, DEVICE_TOKEN_ELEMENT_NAME);
                final String deviceToken          = deviceTokenElement.getTextContent();

                final Element deviceKeyElement = getSingletonChildElementNotNull(profile, DEVICE_KEY_ELEMENT_NAME);
                final PublicKey devicePublicKey = HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceKeyElement);

                PublicKey devicePublicEncryptionKey = null;
                PublicKey devicePublicSignatureKey  = null;

                // The encryption and signature keys are optional. If either is missing or fails to
                // parse, both are left null (the signature key is skipped when the encryption key
                // fails), and the profile still loads with only the main key.
                try
                {
                    final Element deviceEncKeyElement = getSingletonChildElementNotNull(profile, DEVICE_ENCRYPTION_KEY_ELEMENT_NAME);
                    devicePublicEncryptionKey = HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceEncKeyElement);

                    final Element deviceSigKeyElement = getSingletonChildElementNotNull(profile, DEVICE_SIGNATURE_KEY_ELEMENT_NAME);
                    devicePublicSignatureKey = HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceSigKeyElement);
                }
                catch (RuntimeException ignore)
                {
                    //Backwards compatible with older code that didn't send the additional keys.
                    Logger.warning(LOG_TAG, String.format(Locale.US, "Unable to load device management file for %s (public keys)", agencyCode), ignore);
                }

                _cachedProfile =  new ProfileCache(agencyCode,
                                                   deviceID,
                                                   deviceToken,
                                                   devicePublicKey,
                                                   devicePublicEncryptionKey,
                                                   devicePublicSignatureKey);

                return true;
            }
        }
        catch (final RuntimeException ignore)
        {
            Logger.warning(LOG_TAG, String.format(Locale.US, "Unable to load device management file for %s", agencyCode), ignore);
        }


        //Either we couldn't reload, or we couldn't find the serverCode profile.
        return false;
    }


    /**
     * Forces the cache to be loaded for the specified 'agencyCode'
     * @return 'true' iff the cache was successfully loaded
     */
    private boolean loadCacheForced(final String agencyCode)
    {
        // Clearing the cache first forces a re-read from the file just saved, even when the cached
        // agency code already matches.
        _cachedProfile = null;

        return tryLoadCache(agencyCode);

    }


    /**
     * This is the data class for profile we encapsulate in the cache.
     * We could cache the entire XML document, but instead we will just cache only the fields that we care for.
     */
    private static class ProfileCache
    {
        /** The agency code for which the profile is cached */
        public final String _agencyCode;
        /** The read device ID cached for the agency code */
        public final String _deviceID;
        /** The read device token cached for the agency code */
        public final String _deviceToken;
        /** The read device public key cached for the agency code */
        public final PublicKey _devicePublicKey;
        /** The read device Encryption Key cached for the agency code.  Maybe null. */
        public final PublicKey _devicePublicEncryptionKey;
        /** The read device Signature Key cached for the agency code.  Maybe null. */
        public final PublicKey _devicePublicSignatureKey;


        /**
         * The agency code, device ID, token and main key are required. The encryption and
         * signature keys may be null.
         */
        public ProfileCache(final String agencyCode,
                            final String deviceID,
                            final String deviceToken,
                            final PublicKey devicePublicKey,
                            final PublicKey devicePublicEncryptionKey,
                            final PublicKey devicePublicSignatureKey)
        {
            if(Utilities.isNullOrEmpty(agencyCode))
            {
                throw new IllegalArgumentException("agencyCode");
            }

            if(Utilities.isNullOrEmpty(deviceID))
            {
                throw new IllegalArgumentException("deviceID");
            }

            if(Utilities.isNullOrEmpty(deviceToken))
            {
                throw new IllegalArgumentException("deviceToken");
            }

            if(devicePublicKey == null)
            {
                throw new IllegalArgumentException("publicKey");
            }

            _agencyCode   = agencyCode;
            _deviceID     = deviceID;
            _deviceToken  = deviceToken;
            _devicePublicKey = devicePublicKey;
            _devicePublicEncryptionKey = devicePublicEncryptionKey;
            _devicePublicSignatureKey  = devicePublicSignatureKey;
        }
    }

    @Override
    public boolean isDeviceRegisteredFor(final String agencyCode)
    {
        return tryLoadCache(agencyCode);
    }

    @Override
    public boolean isDeviceRegisteredSomewhere()
    {
        //If we have it cached, we're good to go.
        if(_cachedProfile != null)
        {
            return true;
        }

        final Document document  = loadOrCreateDeviceManagementFile();

        final NodeList possibleProfiles = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < possibleProfiles.getLength(); i++)
        {
            // The cast runs before the node type check, which mirrors findProfileElement.
            final Element profile = (Element)possibleProfiles.item(i);
            if ((profile.getNodeType() == Node.ELEMENT_NODE) && profile.getNodeName().equals(DEVICE_PROFILE_ELEMENT_NAME))
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns the cached profile for this code, or throws MobileException when no profile can be
     * loaded.
     */
    private ProfileCache getCache(final String agencyCode)
    {
        if(!tryLoadCache(agencyCode))
        {
            throw new MobileException("Device not registered for " + agencyCode);
        }
            
        return _cachedProfile;
    }

    
    @Override
    public PublicKey getDevicePublicKey(final String agencyCode)
    {
        return getCache(agencyCode)._devicePublicKey;
    }
    
    @Override
    public PublicKey getDevicePublicEncryptionKey(final String agencyCode)
    {
        // May return null when the profile was stored without an encryption key.
        return getCache(agencyCode)._devicePublicEncryptionKey;
    }
    
    @Override
    public PublicKey getDevicePublicSignatureKey(final String agencyCode)
    {
        // May return null when the profile was stored without a signature key.
        return getCache(agencyCode)._devicePublicSignatureKey;
    }
    
    @Override
    public String getDeviceID(final String agencyCode)
    {
        return getCache(agencyCode)._deviceID;
    }
    
    @Override
    public String getDeviceToken(final String agencyCode)
    {
        return getCache(agencyCode)._deviceToken;
    }
    
    /**
     * If newKeyXML is null or empty, does nothing.
     * If there is already a key with that name, it replaces it.
     * Otherwise it adds a node.
     */
    private static void setPublicKeyWithinProfile(final Element      profile,
                                                  final String       keyElementName,
                                                  final String       newKeyXML) throws IOException, InvalidKeyException, ParserConfigurationException, SAXException
    {
        if(Utilities.isNullOrEmpty(newKeyXML))
        {
            //Nothing to do.
            return;
        }

        final Document document  = profile.getOwnerDocument();
        final Element newKeyElement = HKeyFactory.RSA.parsePublicKey(newKeyXML);
        // The key element is parsed in its own document and must be adopted into this one before
        // it can be appended or used in a replace.
        document.adoptNode(newKeyElement);

        final Element keyElement = getSingletonChildElement(profile, keyElementName);
        if(keyElement == null)
        {
            //There is no such node, so that is we need to add it.
            //Note - we need to wrap the actual key in an element... there is a goofy nesting with XML.
            final Element wrapperElement = document.createElement(keyElementName);
            wrapperElement.appendChild(newKeyElement);

            profile.appendChild(wrapperElement);
        }
        else
        {
            //We need to replace it.
            final Element prevKeyElement = getSingletonChildElementNotNull(keyElement, "RSAKeyValue");

            keyElement.replaceChild(/*new=*/newKeyElement, /*previous=*/prevKeyElement);
        }
    }

    @Override
    public void createOrReplaceDeviceManagementEntry(final String agencyCode,
                                                     final String deviceID,
                                                     final String deviceToken,
                                                     final String devicePublicKeyXML,
                                                     final String devicePublicEncryptionKeyXML,
                                                     final String devicePublicSignatureKeyXML)
    {

        if (Utilities.isNullOrEmpty(agencyCode))
        {
            throw new IllegalArgumentException("serverCode");
        }

        if (Utilities.isNullOrEmpty(deviceID))
        {
            throw new IllegalArgumentException("deviceID");
        }

        if (Utilities.isNullOrEmpty(deviceToken))
        {
            throw new IllegalArgumentException("deviceToken");
        }


        try
        {
            final Document document = loadOrCreateDeviceManagementFile();


            Element profile = findProfileElement(document, agencyCode);
            // Only a new profile requires all three keys. An existing profile keeps whichever keys
            // are passed as null or empty, because setPublicKeyWithinProfile skips them.
            if (profile == null)
            {
                //Only if there is no profile do we require public key

                if (Utilities.isNullOrEmpty(devicePublicKeyXML))
                {
                    throw new IllegalArgumentException("devicePublicKeyXML");
                }

                if (Utilities.isNullOrEmpty(devicePublicEncryptionKeyXML))
                {
                    throw new IllegalArgumentException("devicePublicEncryptionKeyXML");
                }

                if (Utilities.isNullOrEmpty(devicePublicSignatureKeyXML))
                {
                    throw new IllegalArgumentException("devicePublicSignatureKeyXML");
                }

                //Create the profile
                profile = document.createElement(DEVICE_PROFILE_ELEMENT_NAME);

                profile.setAttribute(SERVER_CODE_ATTR_NAME,  agencyCode);
                // The profile is appended to the in-memory document only, and reaches disk through
                // saveDeviceManagementFile below.
                document.getDocumentElement().appendChild(profile);

                final Element deviceIDElement = document.createElement(DEVICE_ID_ELEMENT_NAME);
                deviceIDElement.setTextContent(deviceID);
                profile.appendChild(deviceIDElement);

                final Element deviceTokenElement = document.createElement(DEVICE_TOKEN_ELEMENT_NAME);
                deviceTokenElement.setTextContent(deviceToken);
                profile.appendChild(deviceTokenElement);

                setPublicKeyWithinProfile(profile, DEVICE_KEY_ELEMENT_NAME,            devicePublicKeyXML);
                setPublicKeyWithinProfile(profile, DEVICE_ENCRYPTION_KEY_ELEMENT_NAME, devicePublicEncryptionKeyXML);
                setPublicKeyWithinProfile(profile, DEVICE_SIGNATURE_KEY_ELEMENT_NAME,  devicePublicSignatureKeyXML);

                Logger.info(LOG_TAG, "New registration for device " + deviceID + ", agencyCode=" + agencyCode);
            }
            else
            {
                final String prevDeviceID = getSingletonChildElementNotNull(profile, DEVICE_ID_ELEMENT_NAME).getTextContent();
                // The deviceId and deviceToken elements must already exist exactly once. Otherwise
                // getSingletonChildElementNotNull throws, and the throw is wrapped below.
                getSingletonChildElementNotNull(profile, DEVICE_ID_ELEMENT_NAME).setTextContent(deviceID);
                getSingletonChildElementNotNull(profile, DEVICE_TOKEN_ELEMENT_NAME).setTextContent(deviceToken);

                setPublicKeyWithinProfile(profile, DEVICE_KEY_ELEMENT_NAME,            devicePublicKeyXML);
                setPublicKeyWithinProfile(profile, DEVICE_ENCRYPTION_KEY_ELEMENT_NAME, devicePublicEncryptionKeyXML);
                setPublicKeyWithinProfile(profile, DEVICE_SIGNATURE_KEY_ELEMENT_NAME,  devicePublicSignatureKeyXML);

                Logger.info(LOG_TAG, "Replaced registration for device " + prevDeviceID + ", new device ID=" + deviceID + ", serverCode=" + agencyCode);
            }


            // The save happens before the cache reload, so loadCacheForced reads the new content
            // back from disk.
            saveDeviceManagementFile(document);

            //If we fail to update the cache, we want a hard exception.
            if (!loadCacheForced(agencyCode))
            {
                //This should never happen.
                throw new MobileException("Internal error.  Device profile was not saved properly.");
            }

            //sanity
            if (!isDeviceRegisteredFor(agencyCode))
            {
                throw new MobileException("Internal error.  Device profile save error.");
            }
        }
        catch (final Exception e)
        {
            throw new MobileException("Unable to update device management profile for agency code " + agencyCode, e);
        }
    }
    
    @Override
    public void updateDeviceRegistration(final IApplication application,
                                         final String agencyCode,
                                         final IMobileCollection<EncryptionKeyType> registrationInfo)
    {
        final byte[] deviceToken = registrationInfo.get(EncryptionKeyType.DeviceToken);
        final byte[] deviceID    = registrationInfo.get(EncryptionKeyType.DeviceID);
        final byte[] publicKey   = registrationInfo.get(EncryptionKeyType.DevicePublicKey);
        final byte[] encryptionKey = registrationInfo.get(EncryptionKeyType.DeviceEncryptionKey);
        final byte[] signatureKey  = registrationInfo.get(EncryptionKeyType.DeviceSignatureKey);

        // A save happens only when a device ID is present together with at least one other field.
        // Otherwise the call returns without doing anything.
        boolean saveProfile = deviceID != null && (deviceToken != null ||
                                                   publicKey   != null ||
                                                   encryptionKey != null ||
                                                   signatureKey  != null);

        if (!saveProfile)
        {
          return;
        }

        final String prevDeviceID  = (isDeviceRegisteredFor(agencyCode)) ? getDeviceID(agencyCode) : null;

        // The byte-to-string conversions here use the platform default charset.
        final String newDeviceID  = new String(deviceID);
        // A missing token falls back to the stored one through getDeviceToken. That call throws
        // MobileException when no profile exists for this agency code yet.
        final String newDeviceToken = deviceToken == null ? getDeviceToken(agencyCode) : new String(deviceToken);

        final String newPublicKey = publicKey     == null ? null : new String(publicKey);
        final String newEncKey    = encryptionKey == null ? null : new String(encryptionKey);
        final String newSigKey    = signatureKey  == null ? null : new String(signatureKey);

        //At this point we know that there is already an entry for the device,
        //OR we have the public keys.  Otherwise there is something wrong with
        //the Agency code settings on the server, or on the device!
        if(prevDeviceID == null ||
           !prevDeviceID.equals(newDeviceID))
        {
            //This is a new registration.
            //Sanity - there needs to be a device token
            if (deviceToken == null)
            {
                throw new MobileException("Missing device token.");
            }

            if(publicKey == null)
            {
                throw new MobileException("Missing device public key.");
            }

        }

        createOrReplaceDeviceManagementEntry(agencyCode,
                                             newDeviceID,
                                             newDeviceToken,
                                             newPublicKey,
                                             newEncKey,
                                             newSigKey);

        // Other parts of the application are told about the registration only after the entry has
        // been saved and reloaded.
        application.broadCastDeviceRegistration(agencyCode,
                                                newDeviceID,
                                                newDeviceToken,
                                                newPublicKey,
                                                newEncKey,
                                                newSigKey);
    }
    
    /**
     * This will use name=value pairs delimited by ','
     */
    @Override
    public String getDevicePersistentInfoClear()
    {
        //creating a string using name=value pairs delimited by ,
        final StringBuilder identifyingInfoBuilder = new StringBuilder(1024);

        addValue(identifyingInfoBuilder, "MODEL",                    _system.Device().getModel());
        addValue(identifyingInfoBuilder, "SERIAL",                   UNKNOWN_IDENTIFIER);
        addValue(identifyingInfoBuilder, "PLATFORM",                 "AOS");

        return identifyingInfoBuilder.toString();
    }
    
    
    @Override
    public String getDevicePersistentInfoBase64Clear()
    {
        try
        {
            // UTF-8 is always supported on the Java platform, so this catch is not reached in
            // practice.
            return Base64.encodeToString(getDevicePersistentInfoClear().getBytes("UTF-8"));
        }
        catch (final UnsupportedEncodingException e)
        {
            throw new MobileException(e);
        }
    }
    
    
    @Override
    public String getDeviceExtraInfoClear()
    {
        //creating a string using name=value pairs delimited by ,
        final StringBuilder extraInfoBuilder = new StringBuilder(1024);

        addValue(extraInfoBuilder, "NETWORK_OPERATOR",                _system.Telephony().getNetworkOperatorName());
        addValue(extraInfoBuilder, "OSVERSION",                       _system.Device().getOSRelease());
        addValue(extraInfoBuilder, "WIFIMAC",                         _system.Network().getMacAddress());

        return extraInfoBuilder.toString();
    }
    
    @Override
    public String getDeviceExtraInfoEncrypted(final String agencyCode)
    {
        return encryptForTransmission(agencyCode, getDeviceExtraInfoClear());
    }

    @Override
    public String getDeviceExtraInfoBase64Clear()
    {
        try
        {
            return Base64.encodeToString(getDeviceExtraInfoClear().getBytes("UTF-8"));
        }
        catch (final UnsupportedEncodingException e)
        {
            //Should never happen.
            throw new AssertionError(e);
        }
    }
    
    public List<String> getDeviceManagementFiles()
    {
        //Note: THIS FILE IS NOT INITIALLY CREATED UNLESS SOMETHING IS WRITTEN TO IT
        final List<String> result = new ArrayList<String>();
        result.add(_deviceManagementFilePath);
        result.add(_deviceManagementTemporaryOldFilePath);
        result.add(_deviceManagementTemporaryNewFilePath);
        result.add(_deviceManagementFilePath);
        result.add(_deviceManagementTemporaryOldFilePath);
        result.add(_deviceManagementTemporaryNewFilePath);
        
        return result;
    }
    
    private static void verifyDebuggingMode()
    {
        // This throws on every call, so every method that calls it stops at that point.
        throw new MobileException("This method is allowed to be invoked only for debugging");
    }
    
    public void unRegisterDevice()
    {
        verifyDebuggingMode();
        
        //First delete all device management files
        final List<String> myFiles = getDeviceManagementFiles();
        for(final String filePath : myFiles)
        {
            if(FileUtils.fileExists(filePath))
            {
                try
                {
                    FileUtils.delete(filePath);
                }
                catch (final Exception e)
                {
                    throw new MobileException("Unable to delete file.", e);
                }
            }
        }
        
        //Force reload
        _cachedProfile = null;
    }
    
    private static String formatKey(final PublicKey key)
    {
        //Assumes RSA
        return key.toString().replace("OpenSSLRSAPublicKey{","").substring(0,35);
    }
    public String getContentOfAllDeviceProfileFiles()
    {
        verifyDebuggingMode();
        
        final Map<String, List<ProfileCache>> devicePaths = getDeviceFiles();
        final StringBuilder result = new StringBuilder("Device Registration Files:\n\n");
        int counter = 0;
        
        for(final String filePath : devicePaths.keySet())
        {
            
            String lastModDate = null;
            counter++;
            
            final List<ProfileCache> values = devicePaths.get(filePath);
            
            final boolean hasData = values != null && !values.isEmpty();
            
            if(hasData)
            {   
                final File f = new File(filePath);
                lastModDate = HDateTime.DateFormat_YMD_HMS.format(HDateTime.valueOf(f.lastModified()));
            }
 
            result.append(counter);
            result.append(". ");
            result.append(filePath);
            result.append('\n');
            
            if(lastModDate != null)
            {  
                result.append("\t Last modified: ");
                result.append(lastModDate);
                result.append('\n');
            }
            
            result.append("\n");
            
            if(filePath.equals(_deviceManagementFilePath))
            {
                //This is the current file.
                result.append("\t [ PRIMARY FILE ]\n\n");
            }
            
            if(!hasData)
            {
                result.append("\t [ NOT PRESENT ]\n\n");
            }
            else
            {
                for(final ProfileCache cache : values)
                {
                    result.append("\t\u2022 Device ID: ");
                    // Hyphens are swapped for U+2010, a hyphen character that looks the same but
                    // is a different code point.
                    result.append(cache._deviceID.replace('-', '\u2010'));
                    
                    result.append("\n\t\u2022 Agency Code: ");
                    result.append(cache._agencyCode.replace('-', '\u2010'));
                    
                    result.append("\n\t\u2022 Device Token:\n\t\t");
                    // Throws StringIndexOutOfBoundsException if the token is shorter than 35
                    // characters.
                    result.append(cache._deviceToken.substring(0,35));
                    result.append("...");
                    
                    result.append("\n\t\u2022 Device Public Key:\n\t\t");
                    result.append(formatKey(cache._devicePublicKey));
                    result.append("...");
                    
                    result.append("\n\t\u2022 Device Encryption Key:\n\t\t");
                    result.append(formatKey(cache._devicePublicEncryptionKey));
                    result.append("...");
                    
                    result.append("\n\t\u2022 Device Signature Key:\n\t\t");
                    result.append(formatKey(cache._devicePublicSignatureKey));
                    result.append("...");
                    
                    result.append("\n\n");
                }
            }//has data
            
            result.append("\n");
        }
        
        return result.toString();
    }
    
    private Map<String, List<ProfileCache>> getDeviceFiles()
    {
        verifyDebuggingMode();
        
        // File path to the profiles it contains
        final Map<String, List<ProfileCache>> result = new HashMap<String, List<ProfileCache>>();


        DocumentBuilder builder;
        try
        {
            final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            builder = docBuilderFactory.newDocumentBuilder();
        }
        catch (final ParserConfigurationException e)
        {
            throw new MobileException(e);
        }
        
        for(final String path : getDeviceManagementFiles())
        {
            result.put(path, parseDeviceProfile(path, builder));
        }
        
        return result;
    }
    private static List<ProfileCache> parseDeviceProfile(final String filePath, final DocumentBuilder builder)
    {
        verifyDebuggingMode();
        
        final List<ProfileCache> result = new ArrayList<ProfileCache>();
        
        if (!FileUtils.fileExists(filePath))
        {
            return result;
        }
        
        final Document deviceManagementFile;
        try
        {
            deviceManagementFile = builder.parse(new File(filePath));
        }
        catch (final Exception e)
        {
            throw new MobileException(e);
        }
        
        final NodeList profiles = deviceManagementFile.getDocumentElement().getChildNodes();
        for (int i = 0; i < profiles.getLength(); i++)
        {
            final Element profile = (Element)profiles.item(i);
            if(profile == null || profile.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            
            if (!profile.getNodeName().equals(DEVICE_PROFILE_ELEMENT_NAME))
            {
                continue;
            }
            
//            <profiles>
//                <profile serverCode="jfsdkfhdska">
//                    <deviceId>dflkdjflkjsd</deviceId>
//                    <deviceToken>kjflksjdflksj</deviceToken>
//                    <deviceKey><RSAKeyValue><Modulus>kdhjfkjhsakj</Modulus><Exponent>k5hlk</Exponent></RSAKeyValue></deviceKey>
//                    <deviceEncKey><RSAKeyValue><Modulus>kjhkjsdhgkjdh</Modulus><Exponent>78iu</Exponent></RSAKeyValue></deviceEncKey>
//                    <deviceSigKey><RSAKeyValue><Modulus>jhgfmnhvcmvnhcfh</Modulus><Exponent>jkdfhsjkdfh</Exponent></RSAKeyValue></deviceSigKey>
//                </profile>
//            </profiles>
            
            final String serverCode = profile.getAttribute(SERVER_CODE_ATTR_NAME);
            
            final Element deviceElement   = XMLUtilities.getUniqueImmediateChildElement(profile, DEVICE_ID_ELEMENT_NAME);
            final String deviceID         = deviceElement.getTextContent();

            final Element deviceTokenElement  = XMLUtilities.getUniqueImmediateChildElement(profile, DEVICE_TOKEN_ELEMENT_NAME);
            final String deviceToken          = deviceTokenElement.getTextContent();

            final Element deviceKeyElement = getSingletonChildElementNotNull(profile, DEVICE_KEY_ELEMENT_NAME);
            final PublicKey devicePublicKey = HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceKeyElement);
            
            // Unlike tryLoadCache, a missing encryption or signature element is allowed here and
            // gives a null key. A key element that is present but fails to parse still throws.
            final Element deviceEncKeyElement = getSingletonChildElement(profile, DEVICE_ENCRYPTION_KEY_ELEMENT_NAME);
            final PublicKey devicePublicEncryptionKey = 
                    (deviceEncKeyElement == null) ? null : HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceEncKeyElement);

            final Element deviceSigKeyElement = getSingletonChildElement(profile, DEVICE_SIGNATURE_KEY_ELEMENT_NAME);
            final PublicKey devicePublicSignatureKey  = 
                    (deviceSigKeyElement == null) ? null : HKeyFactory.RSA.getPublicKeyFromXMLElement(deviceSigKeyElement);
            
            // A profile without a serverCode attribute passes an empty agency code, which the
            // ProfileCache constructor rejects with IllegalArgumentException.
            result.add(new ProfileCache(serverCode, deviceID, deviceToken, devicePublicKey, devicePublicEncryptionKey, devicePublicSignatureKey));
        }
        
        return result;
    }

}
