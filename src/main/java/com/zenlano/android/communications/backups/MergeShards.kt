/*
 * Concatenates the downloaded shards in the staging folder, in name order, into restore.zip in
 * that same folder, and passes that path on in the output data.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.core.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okio.buffer
import okio.source

internal class MergeShards(
    appContext: Context,
    workerParams: WorkerParameters
) : BackupWorker(
    appContext, workerParams
) {

    @Throws(IOException::class)
    override fun work(output: Data.Builder) {
        val folder = inputData.getStagingFolder()
        val files = inputData.getRestoreFileList()
            .map { requireShardName(it.name) }
            .sortedBy { it }
        val path = FileUtils.buildPath(folder, "restore.zip")

        FileOutputStream(path).use {
            it.channel.use { dst ->
                files.forEach { file ->
                    val src = File(folder, file)
                    src.source().buffer().use { shard ->
                        dst.transferFrom(
                            shard, dst.size(), src.length()
                        )
                    }
                }
            }
        }

        output.putZipPath(path)
    }

    @Throws(IOException::class)
    private fun requireShardName(name: String): String {
        // Same check as in GetAllShardContent: a name such as "../x" fails, since
        // File("../x").name is "x".
        if (name.isEmpty() || name == "." || name == ".." || File(name).name != name) {
            throw IOException("Invalid backup file name: $name")
        }
        return name
    }
}
