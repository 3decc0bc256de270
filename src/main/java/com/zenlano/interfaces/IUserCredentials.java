package com.zenlano.interfaces;

import com.zenlano.core.MobileKeysCollection;

import java.security.PublicKey;

/**
 * Login, database and key material of the registered user.
 */
public interface IUserCredentials
{
    public String         getServerCode();
    public int            getAgentID();
    public String         getLoginPassword();
    public void           setLoginPassword(String loginpw);
    
    public boolean        isTroubleshootingMode();
    public String         getUsername();
    public String         getDBpassword();
    /**
     * Raw key bytes for the user's database, separate from the text DB password.
     */
    public byte[]         getUserDatabaseKey();
    
    public PublicKey    getUserEncryptionKey();
    public PublicKey    getUserSignatureKey();
    public byte[]       getUserEncryptionKeyBytes();
    public byte[]       getUserSignatureKeyBytes();
    /**
     * The user's keys that are kept in the key store.
     */
    public MobileKeysCollection getKeys();
    
    /** Dump all the registration information to a human
     * readable string
     */
    public String dumpUserRegistrationInfo();
}
