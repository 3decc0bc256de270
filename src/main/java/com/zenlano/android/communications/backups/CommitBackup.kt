/*
 * Ending step of a backup: reads the session key from the input data and asks the backup service
 * to end that session, using the authorization from ServiceCaller's getAuthorization.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService
import java.io.FileNotFoundException

internal class CommitBackup(
    appContext: Context,
    workerParams: WorkerParameters,
    idpService: IdpService,
    backupService: BackupService
) : ServiceCaller(
    appContext, workerParams, idpService, backupService
) {

    @Throws(FileNotFoundException::class)
    override fun work(output: Data.Builder) {
        val session = inputData.getBackupSessionKey()
        backupService.endBackupSession(
            getAuthorization(),
            session
        )
    }
}
