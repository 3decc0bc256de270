package com.zenlano.android.communications.backups

/**
 * Ends a backup or restore step with the given failure reason for the observers.
 */
class BackupException(val reason: BackupObserver.Failure) : Exception(reason.name)
