/*
 * Downloads every file in the restore list into the staging folder, one local file per remote
 * name, using a single authorization for all requests.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService
import java.io.File
import java.io.IOException

internal class GetAllShardContent(
    appContext: Context,
    workerParams: WorkerParameters,
    idpService: IdpService,
    backupService: BackupService
) : ServiceCaller(
    appContext, workerParams, idpService, backupService
) {
    /**
     * Set by onStopped and checked before each download, so a cancelled run finishes the current
     * file but starts no further ones.
     */
    private var stopped = false

    @Throws(IOException::class)
    override fun work(output: Data.Builder) {
        val folder = inputData.getStagingFolder()
        val files = inputData.getRestoreFileList()
        val authorization = getAuthorization()

        files.forEach {
            if (!stopped) {
                val file = File(folder, requireShardName(it.name))
                // Files already in the staging folder are skipped, so a rerun over the same folder
                // downloads only the missing shards.
                if (!file.exists()) {
                    backupService.getFileContent(
                        authorization, it.name, file
                    )
                }
            }
        }
    }

    override fun onStopped() {
        stopped = true
        super.onStopped()
    }

    @Throws(IOException::class)
    private fun requireShardName(name: String): String {
        // Rejects names that would leave the folder, for example "../x", whose File name is "x",
        // or "a/b", whose name is "b".
        if (name.isEmpty() || name == "." || name == ".." || File(name).name != name) {
            throw IOException("Invalid backup file name: $name")
        }
        return name
    }
}
