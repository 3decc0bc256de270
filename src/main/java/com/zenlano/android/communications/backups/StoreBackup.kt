/*
 * Uploads each backup division with the stored token, skipping any that already has a marker file,
 * and stops between files once the worker is stopped.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService
import java.io.File

internal class StoreBackup(
	appContext: Context,
	workerParams: WorkerParameters,
	idpService: IdpService,
	backupService: BackupService
) : ServiceCaller(appContext, workerParams, idpService, backupService) {

	private var stopped = false

	override fun onStopped() {
		stopped = true
		super.onStopped()
	}

	override fun work(output: Data.Builder) {
		val fileNames = inputData.getBackupFilePaths()
		val authorization = getAuthorization()

		fileNames.forEach {
			if (!stopped) {
				val marker = File("$it.stored")
				if (!marker.exists()) {
					backupService.putBackupFile(authorization, File(it))
					// The marker is written only after the upload returns, so a failed upload is
					// sent again on retry.
					marker.createNewFile()
				}
			}
		}
	}
}
