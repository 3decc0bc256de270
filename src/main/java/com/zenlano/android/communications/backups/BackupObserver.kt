/*
 * Callbacks that BackupOperation invokes as backup or restore steps change state, with enums
 * giving why a step is retried or failed.
 */
package com.zenlano.android.communications.backups

interface BackupObserver {
    fun started()
    fun finished()
    fun retried(reason: Retry)
    fun failed(reason: Failure)
    fun canceled()

    enum class Retry {
        NetworkError,
        ServiceError,
    }

    enum class Failure {
        CorruptDatabase,
        NoBackup,
        LocalStorageFull,
        Unexpected,
    }
}
