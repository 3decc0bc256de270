/*
 * Connects backup or restore progress callbacks to a view and lets another thread block until the
 * operation ends. started opens a cancellable progress indicator. finished, canceled and failed
 * each close it, then mark completion under the completion lock, then report a message; retried
 * only reports. awaitCompletion waits on the same lock until completed is set and returns success,
 * which only finished sets to true.
 */
package com.zenlano.rsl.business

import com.zenlano.android.communications.backups.BackupObserver
import com.zenlano.android.communications.backups.cancelBackupOperation
import com.zenlano.business.BasePresenter
import com.zenlano.interfaces.IApplication
import com.zenlano.interfaces.IBaseView

internal abstract class BaseBackupRestoreUserInterface(
    protected val presenter: BasePresenter,
    private val title: String,
    private val progressMessage: String,
    private val successMessage: String,
    private val canceledMessage: String,
    failedDiskFullMessage: String,
    failedCorruptDatabaseMessage: String,
    failedNoBackupFoundMessage: String,
    failedUnexpectedlyMessage: String
) : BackupObserver
{
    // Written before complete() takes and releases the completion lock, so a waiter woken there
    // reads the updated value.
    private var success = false

    private val completion = java.lang.Object()

    // Guarded by completion; set by complete() so a waiter arriving later does not block.
    private var completed = false

    // If the wait is interrupted, it stops early and returns the current success, which is false
    // unless finished() already ran.
    fun awaitCompletion(): Boolean =
        synchronized(completion) {
            try {
                // If complete() already ran, the completed flag is set and no wait occurs.
                while (!completed) {
                    completion.wait()
                }
            } catch (e: InterruptedException) {
                // do nothing
            }

            success
        }

    override fun started() {
        // The cancel action ignores its dialog argument and only asks the application to cancel
        // the running operation.
        view.startWorkInProgress(title, progressMessage) { di -> cancelBackupOperation(application) }
    }

    override fun finished() {
        success = true
        complete()
        showNotification(successMessage)
    }

    override fun canceled() {
        complete()
        showNotification(canceledMessage)
    }

    override fun failed(reason: BackupObserver.Failure) {
        complete()
        // Failures show an error message box instead of a notification; the lookup gives null text
        // for any Failure missing from the map.
        view.showMessageBox(failureMessages[reason], IBaseView.IconType.ERROR)
    }

    override fun retried(reason: BackupObserver.Retry) {
        showNotification(retryMessages[reason])
    }

    // Closes the progress indicator before releasing the waiters.
    private fun complete() {
        view.finishWorkInProgress()
        synchronized(completion) {
            completed = true
            completion.notifyAll()
        }
    }

    private val view: IBaseView
        get() = presenter.view

    private val application: IApplication
        get() = presenter.application

    private fun showNotification(message: String?) {
        view.showNotification(message)
    }

    // Built from the constructor parameters during initialization, so the failure texts need no
    // fields of their own.
    private val failureMessages: Map<BackupObserver.Failure, String?> = mapOf(
            BackupObserver.Failure.CorruptDatabase to failedCorruptDatabaseMessage,
            BackupObserver.Failure.LocalStorageFull to failedDiskFullMessage,
            BackupObserver.Failure.NoBackup to failedNoBackupFoundMessage,
            BackupObserver.Failure.Unexpected to failedUnexpectedlyMessage
    )

    private val retryMessages: Map<BackupObserver.Retry, String?> = mapOf(
            BackupObserver.Retry.NetworkError to
                    "The network is not available.\n\nPlease enable Wi-Fi or data.",
            BackupObserver.Retry.ServiceError to
                    "Backup services are temporarily unavailable. Retrying..."
    )
}
