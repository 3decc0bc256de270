/*
 * Base class for the backup and restore WorkManager steps. While no user is logged in, doWork asks
 * for a retry. Otherwise it runs the subclass's work with an output builder pre-filled from the
 * input, so values such as the staging folder reach the next step. Any throwable is mapped to a
 * BackupObserver failure reason, and both failure and cancellation delete the staging folder.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import android.os.Process
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenlano.core.FileUtils
import com.zenlano.core.Logger
import com.zenlano.interfaces.IApplication
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

abstract class BackupWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Publishes the retry reason as progress, then blocks the worker thread for one second.
     */
    protected fun setRetryMessage(message: BackupObserver.Retry) {
        setProgressAsync(Data.Builder().putRetryReason(message).build())
        TimeUnit.SECONDS.sleep(1)
    }

    protected val application = applicationContext as IApplication

    override fun doWork(): Result {
        try {
            // tags.first() throws if the worker has no tags; the catch reports that as Unexpected.
            Logger.info("BackupDB", "Starting ${tags.first()} on thread ${Process.myTid()}")

            if (!application.userLoggedIn()) {
                return Result.retry()
            }

            val output = Data.Builder().putAll(inputData)
            work(output)
            Logger.info("BackupDB", "Finishing ${tags.first()} on thread ${Process.myTid()}")
            return Result.success(output.build())
        } catch (x: Throwable) {
            return handleThrowable(x)
        }
    }

    @Throws(BackupException::class, IOException::class)
    protected abstract fun work(output: Data.Builder)

    /**
     * An IOException, including subclasses such as FileNotFoundException, is reported as
     * LocalStorageFull; a BackupException keeps its own reason.
     */
    protected open fun handleThrowable(x: Throwable) =
        when (x) {
            is IOException -> {
                Logger.error("BackupDB", x)
                failure(BackupObserver.Failure.LocalStorageFull)
            }
            is BackupException -> {
                Logger.error("BackupDB", x)
                failure(x.reason)
            }
            else -> {
                Logger.error("BackupDB", x)
                failure(BackupObserver.Failure.Unexpected)
            }
        }

    protected fun failure(reason: BackupObserver.Failure): Result {
        deleteStagingFolder()

        val output = Data.Builder().putFailureReason(reason)
        return Result.failure(output.build())
    }

    override fun onStopped() {
        deleteStagingFolder()
    }

    protected fun deleteStagingFolder() {
        val folder = File(inputData.getStagingFolder())

        FileUtils.deleteFileOrDirectory(folder)
        Logger.info("BackupDB", "Deleted folder: $folder")
    }
}
