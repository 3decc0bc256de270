/*
 * Step that creates the staging folder path given in the input data; BackupWorker reports any
 * IOException from it as LocalStorageFull.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.core.FileUtils
import java.io.IOException

internal class CreateStagingFolder(
    appContext: Context,
    workerParams: WorkerParameters
) : BackupWorker(
    appContext, workerParams
) {

    @Throws(IOException::class)
    override fun work(output: Data.Builder) {
        val folder = inputData.getStagingFolder()
        FileUtils.createDirectoriesFromDirectoryPath(folder)
    }
}
