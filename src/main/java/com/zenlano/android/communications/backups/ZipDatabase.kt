/*
 * Zips the database file and any additional paths from the input into backup.zip in the staging
 * folder, and passes that path on as the zip path output.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.core.FileUtils
import com.zenlano.core.zipFiles

internal class ZipDatabase(appContext: Context, workerParams: WorkerParameters) :
	BackupWorker(appContext, workerParams) {

	override fun work(output: Data.Builder) {
		val zip = FileUtils.buildPath(inputData.getStagingFolder(), "backup.zip")
		zipFiles(zip, listOf(application.databasePath, *inputData.getAdditionalPaths()))
		output.putZipPath(zip)
	}
}
