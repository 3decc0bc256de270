package com.zenlano.android.communications;

/**
 * Per-session state shared by every protocol version: run flag, server identity, traffic counters,
 * packet directory and the encryption factory.
 */
public interface IFalconSessionInfoBase
{
    /**
     * Run flag. Once it is cleared, checkForUserAbort throws, so long steps stop at their next
     * check.
     */
    boolean get_allowedToRun();
    void set_allowedToRun(boolean allowed);

    /**
     * Throws FalconAbortedException once the session is no longer allowed to run.
     */
    void checkForUserAbort();

    String get_falconServer();
    int get_groupId();
    String get_serverCode();
    String get_environmentName();
    void set_environmentName(String environmentName);

    void setCommunicationType(FalconCommunicationType falconCommunicationType);
    void setFilePacketDirectory(String directory);

    /**
     * Counters only grow through these add calls; the getters return the totals for the session.
     */
    void addTxBytes(int txByteCount);
    void addRxBytes(int rxByteCount);
    void addRetry();
    void addServerDownloadTime(long serverDownloadTime);
    int getTxByteCount();
    int getRxByteCount();
    int getRetryCount();
    long getServerDownloadTime();

    FalconEncryptionFactory getEncryptionFactory();
}
