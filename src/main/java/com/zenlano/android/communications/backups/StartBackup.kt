/*
 * Backup worker step that asks the backup service to open a session using the caller's current
 * authorization. It stores the returned session key in the worker's output data.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService
import java.io.IOException

/**
 * Opens the backup session whose key CommitBackup later closes.
 */
internal class StartBackup(
	appContext: Context,
	workerParams: WorkerParameters,
	idpService: IdpService,
	backupService: BackupService
) : ServiceCaller(appContext, workerParams, idpService, backupService) {

	@Throws(IOException::class)
	override fun work(output: Data.Builder) {
		// If startBackupSession throws an IOException, it escapes work before any key is put into
		// the output.
		output.putBackupSessionKey(backupService.startBackupSession(getAuthorization()))
	}
}
