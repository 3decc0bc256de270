package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters

/**
 * Last file step of backup and restore: removes the staging folder and everything in it.
 */
internal class DeleteStagingFolder(
	appContext: Context,
	workerParams: WorkerParameters
) : BackupWorker(appContext, workerParams) {

	/**
	 * Adds nothing to the output; deleteStagingFolder is the whole step.
	 */
	override fun work(output: Data.Builder) {
		deleteStagingFolder()
	}
}
