/*
 * Builds the backup and restore workers that WorkManager requests by class name. Workers that talk
 * to the remote service or identity provider get the shared BackupService and IdpService, while
 * workers that only handle local files and the database get just the context and parameters. Each
 * call builds a new worker instance.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.zenlano.android.communications.token.IdpService

/**
 * Both services are held for the factory's lifetime, and the same two instances go to every worker
 * that takes them.
 */
class BackupRestoreWorkerFactory(private val backup: BackupService,
                                 private val idp: IdpService) : WorkerFactory() {

    /**
     * Matching uses each worker's fully qualified class name, so WorkManager must enqueue these
     * exact classes. Any other name returns null, which lets WorkManager fall back to its default
     * reflective construction.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            Authorize::class.java.name -> Authorize(appContext, workerParameters, idp, backup)
            StartBackup::class.java.name -> StartBackup(appContext, workerParameters, idp, backup)
            StoreBackup::class.java.name -> StoreBackup(appContext, workerParameters, idp, backup)
            CommitBackup::class.java.name -> CommitBackup(appContext, workerParameters, idp, backup)

            // This group gets no services, so these workers cannot reach the remote backup store
            // or request tokens.
            CreateStagingFolder::class.java.name -> CreateStagingFolder(appContext, workerParameters)
            PrepareDatabase::class.java.name -> PrepareDatabase(appContext, workerParameters)
            ZipDatabase::class.java.name -> ZipDatabase(appContext, workerParameters)
            SplitZip::class.java.name -> SplitZip(appContext, workerParameters)
            DeleteStagingFolder::class.java.name -> DeleteStagingFolder(appContext, workerParameters)

            // GetShardList and GetAllShardContent take both services, while the merge, unzip and
            // replace steps are built with local inputs only.
            GetShardList::class.java.name -> GetShardList(appContext, workerParameters, idp, backup)
            GetAllShardContent::class.java.name -> GetAllShardContent(appContext, workerParameters, idp, backup)
            MergeShards::class.java.name -> MergeShards(appContext, workerParameters)
            UnzipDatabase::class.java.name -> UnzipDatabase(appContext, workerParameters)
            ReplaceDatabase::class.java.name -> ReplaceDatabase(appContext, workerParameters)
            else -> null
        }
}
