/*
 * Checks the local database: an unpopulated database, or one that fails the integrity check,
 * raises the CorruptDatabase failure.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import java.io.IOException

internal class PrepareDatabase(
    appContext: Context,
    workerParams: WorkerParameters
) : BackupWorker(
    appContext, workerParams
) {

    @Throws(BackupException::class, IOException::class)
    override fun work(output: Data.Builder) {
        if (!application.isDatabasePopulated) {
            throw BackupException(BackupObserver.Failure.CorruptDatabase)
        }

        // rollbackTransaction is called first and anything it throws is ignored, so the integrity
        // check still runs.
        try {
            application.database.rollbackTransaction()
        } catch (_: Exception) {
        }

        if (!application.database.runDBIntegrityCheck()) {
            throw BackupException(BackupObserver.Failure.CorruptDatabase)
        }

        System.gc()
    }
}
