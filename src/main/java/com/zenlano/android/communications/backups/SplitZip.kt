/*
 * Cuts the zip named in the input into numbered division files of at most 1,000,000 bytes in the
 * staging folder, and outputs their paths.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.core.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

internal class SplitZip(appContext: Context, workerParams: WorkerParameters) :
	BackupWorker(appContext, workerParams) {


	override fun work(output: Data.Builder) {
		val zipFile = File(inputData.getZipPath())
		var divisions = arrayOf<String>()

		FileInputStream(zipFile).use {
			it.channel.use { channel ->
				var offset = 0L
				// Copy the zip into consecutive division files of up to 1,000,000 bytes each
				while (offset < zipFile.length()) {
					divisions += FileUtils.buildPath(
						inputData.getStagingFolder(),
						"div-%06d".format(divisions.size),
					)
					// transferTo returns the bytes actually copied, and these advance the offset.
					// A 2,500,000-byte zip yields divisions of 1,000,000, 1,000,000 and 500,000
					// bytes, and an empty zip yields none.
					offset += FileOutputStream(divisions.last()).use { fos ->
						channel.transferTo(offset, 1000000L, fos.channel)
					}
				}
			}
		}

		output.putBackupFilePaths(divisions)
	}

}
