package com.zenlano.core;

import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.interfaces.constants.EncryptionKeyType;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;

import javax.xml.parsers.ParserConfigurationException;

import lib.core.crypto.HKeyFactory;
import lib.core.crypto.LegacyDBKey;

import org.xml.sax.SAXException;

/**
 * The <code>UserCredentials</code> class encapsulates the user's public keys and
 * database key.
 * This data structure also optionally contains the login password, and it is
 * "dumpable" for debugging purposes.
 */
public final class UserCredentials implements IUserCredentials {

    private final String serverCode, username;
    private final int agentID;

    private String loginPassword;
    private final boolean troubleshootingMode;

    private final PublicKey encryptionKey;
    private final byte[] encryptionKeyBytes;
    private final PublicKey signatureKey;
    private final byte[] signatureKeyBytes;

    private final byte[] userDatabaseKeyBytes;
    private final String dbPassword;

    /**
     * Constructs <code>{@link UserCredentials}</code> for a valid user give the
     * supplied arguments. The constructor will throw an exception if there is a
     * problem.
     *
     * @param currentCrdentials existing credentials supplying any key missing
     * from keysCollection; may be null
     * @param serverCode
     * @param username
     * @param agentID
     * @param loginPassword
     * @param keysCollection the user's keys. UserCredentials will fail if any of
     * the three key types is missing from both this and currentCrdentials.
     * @param troubleshootingMode
     * @throws RuntimeException if any of the parameters are invalid (i.e.
     * null).
     */
    public UserCredentials(IUserCredentials currentCrdentials, String serverCode,
            String username, int agentID, String loginPassword, MobileKeysCollection keysCollection,
            boolean troubleshootingMode) {
        // Keys may be taken from currentCrdentials below, so both must belong to the same agent.
        if (currentCrdentials != null && currentCrdentials.getAgentID() != agentID) {
            throw new RuntimeException();
        }

        // keysCollection must not be null; a key absent from it falls back to the one in
        // currentCrdentials.
        byte[] temp = keysCollection.get(EncryptionKeyType.UserEncryptionKey);
        this.encryptionKeyBytes = (temp == null && currentCrdentials != null)
                ? currentCrdentials.getUserEncryptionKeyBytes() : temp;
        // Parsing happens before the null check below, so malformed key XML fails with a wrapped
        // parse exception first.
        this.encryptionKey = instantiateKey(encryptionKeyBytes);

        temp = keysCollection.get(EncryptionKeyType.UserSignatureKey);
        this.signatureKeyBytes = (temp == null && currentCrdentials != null)
                ? currentCrdentials.getUserSignatureKeyBytes() : temp;
        this.signatureKey = instantiateKey(signatureKeyBytes);

        temp = keysCollection.get(EncryptionKeyType.UserDatabaseKey);
        this.userDatabaseKeyBytes = (temp == null && currentCrdentials != null)
                ? currentCrdentials.getUserDatabaseKey() : temp;
        // Derived from serverCode and agentID only, before serverCode is validated below.
        this.dbPassword = LegacyDBKey.getLegacyDBPassword(serverCode, agentID);
        this.serverCode = serverCode;
        this.username = username;
        this.agentID = agentID;
        this.loginPassword = loginPassword;
        this.troubleshootingMode = troubleshootingMode;

        if (this.encryptionKeyBytes == null || this.signatureKeyBytes == null
                || this.userDatabaseKeyBytes == null
                || Utilities.isNullOrEmpty(username)
                || Utilities.isNullOrEmpty(serverCode)) {
            throw new RuntimeException("Vital credentials/secrets are missing.");

            // NOTE: logging any of these keys is strictly forbidden!
        }
    }

    /**
     * Key bytes are read as XML text using the platform default charset; null yields null so the
     * missing-key check can report it.
     */
    private static PublicKey instantiateKey(byte[] keyBytes) {

        if (keyBytes == null) {
            return null;
        }

        String xml = new String(keyBytes);

        try {
            // Decode the XML-encoded RSA key
            return HKeyFactory.RSA.getPublicKeyFromXMLElement(xml);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the serverCode
     */
    @Override
    public String getServerCode() {
        return serverCode;
    }

    /**
     *
     * @return the agentID
     */
    @Override
    public int getAgentID() {
        return agentID;
    }

    /**
     * @return the public key for this user for RSA encryption
     */
    @Override
    public PublicKey getUserEncryptionKey() {
        return this.encryptionKey;
    }

    @Override
    public byte[] getUserEncryptionKeyBytes() {
        return this.encryptionKeyBytes;
    }

    /**
     * @return the public key for this user for RSA signing
     */
    @Override
    public PublicKey getUserSignatureKey() {
        return this.signatureKey;
    }

    @Override
    public byte[] getUserSignatureKeyBytes() {
        return this.signatureKeyBytes;
    }

    /**
     * @return the database key bytes for this user
     */
    @Override
    public byte[] getUserDatabaseKey() {
        return this.userDatabaseKeyBytes;
    }

    /**
     * @return the username
     */
    @Override
    public String getUsername() {
        return this.username;
    }

    /**
     * @return true if troubleshooting mode is required for this mobile app
     */
    @Override
    public boolean isTroubleshootingMode() {
        return this.troubleshootingMode;
    }

    /**
     * @return the loginPassword
     */
    @Override
    public String getLoginPassword() {
        return this.loginPassword;
    }

    /**
     * @param loginPassword the loginPassword to set
     */
    @Override
    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    /**
     * @return the DBPassword
     */
    @Override
    public String getDBpassword() {
        return dbPassword;
    }

    private static void addKeyIfNotNull(MobileKeysCollection keysCollection,
            EncryptionKeyType keyType, byte[] keyBytes) {
        if (keyBytes != null) {
            keysCollection.put(keyType, keyBytes);
        }
    }

    public MobileKeysCollection getKeys() {
        MobileKeysCollection keysCollection = new MobileKeysCollection();

        addKeyIfNotNull(keysCollection, EncryptionKeyType.UserEncryptionKey,
                getUserEncryptionKeyBytes());
        addKeyIfNotNull(keysCollection, EncryptionKeyType.UserSignatureKey,
                getUserSignatureKeyBytes());
        addKeyIfNotNull(keysCollection, EncryptionKeyType.UserDatabaseKey,
                getUserDatabaseKey());

        return keysCollection;
    }

    private static String formatRSAKeyForDump(PublicKey rsaPublicKey) {
        // Assumes the key's toString is at least 35 characters after the prefix is removed,
        // otherwise substring throws.
        return rsaPublicKey.toString().replace("OpenSSLRSAPublicKey{", "").substring(0, 35);
    }

    private static void formatBytesForDump(StringBuilder sb, byte[] bytes) {
        // Shows only the first 30 hex characters (15 bytes); a key shorter than that makes
        // substring throw.
        sb.append(Utilities.byteArrayToHexString(bytes).substring(0, 30));
        sb.append("...");
    }

    /**
     * @return a string of debugging text describing the user's public RSA keys
     * and the length of the database key.
     */
    @Override
    public String dumpUserRegistrationInfo() {
        StringBuilder sb = new StringBuilder();

        // Pointcare uses "Worker ID" labelling, other clients "AC ID".
        String acid = (Client.Client == HCHBApplications.Pointcare) ? "Worker ID " : "AC ID ";
        acid += Integer.toString(this.agentID);

        // Full key details are dumped only for users registered for V19; others get a one-line
        // notice.
        boolean v19Registered = KeyStorageMulti.isUserRegisteredForV19(serverCode, agentID);

        if (v19Registered) {
            sb.append("User Registration for ");
            sb.append(acid);
            sb.append("\n\n");
            sb.append("\u2022 Agency: ");
            sb.append(this.serverCode);
            sb.append("\n\u2022 ");
            sb.append(EncryptionKeyType.UserEncryptionKey.name());
            sb.append(": ");
            sb.append(formatRSAKeyForDump(this.getUserEncryptionKey()));
            sb.append("...\n\u2022 ");
            sb.append(EncryptionKeyType.UserSignatureKey.name());
            sb.append(": ");
            sb.append(formatRSAKeyForDump(this.getUserSignatureKey()));
            sb.append("...\n\u2022 ");
            sb.append(EncryptionKeyType.UserDatabaseKey.name());
            sb.append(": ");
            sb.append(this.userDatabaseKeyBytes.length);
            sb.append(" bytes");
        } else {
            sb.append(acid);
            sb.append(" is not V19-registered.");
        }

        return sb.toString();
    }
}
