/*
 * Swaps the downloaded database, found at the database path beneath the staging folder, in for the
 * live one, then reopens the database.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import java.io.File
import java.io.IOException

/**
 * Move files to their final location
 */
internal class ReplaceDatabase(
	appContext: Context,
	workerParams: WorkerParameters
) : BackupWorker(appContext, workerParams) {

	override fun work(output: Data.Builder) {
		application.database?.close()
		val current = File(application.databasePath)
		val downloaded = File(inputData.getStagingFolder(), application.databasePath)
		val backup = File(inputData.getStagingFolder(), "${application.databasePath}.copy")

		// The live file is kept as a copy so it can be put back if the download cannot be moved
		// in.
		current.renameTo(backup)
		try {
			if (!downloaded.renameTo(current)) throw IOException("Could not move the downloaded database into place")
		} catch (x: IOException) {
			backup.renameTo(current)
			application.database.open()
			throw IOException(x)
		}
		application.database.open()
	}
}
