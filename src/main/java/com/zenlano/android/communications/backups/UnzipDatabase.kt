/*
 * Extracts the zip named in the input into the staging folder; ReplaceDatabase looks for the
 * downloaded database there.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.core.unzipFiles

internal class UnzipDatabase(
	appContext: Context,
	workerParams: WorkerParameters
) : BackupWorker(appContext, workerParams) {

	override fun work(output: Data.Builder) {
		unzipFiles(inputData.getZipPath(), inputData.getStagingFolder())
	}
}
