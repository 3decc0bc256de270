/*
 * Fetches the list of remote backup files and passes it to later steps through the output data.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService
import java.io.IOException

internal class GetShardList(
    appContext: Context,
    workerParams: WorkerParameters,
    idpService: IdpService,
    backupService: BackupService
) : ServiceCaller(
    appContext, workerParams, idpService, backupService
) {

    @Throws(BackupException::class, IOException::class)
    override fun work(output: Data.Builder) {
        val files = backupService.getFileList(getAuthorization())

        // An empty list means there is nothing to restore, so it is reported as the NoBackup
        // failure instead of a success.
        if (files.files.isEmpty()) {
            throw BackupException(BackupObserver.Failure.NoBackup)
        }

        output.putRestoreFileList(files)
    }
}
