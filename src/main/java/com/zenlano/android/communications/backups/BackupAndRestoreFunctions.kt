/*
 * Builds the backup and restore pipelines as WorkManager chains of one-time steps under one unique
 * work name, and returns a BackupOperation over the LiveData of each step. Only the first step
 * gets input data: the worker ID, the staging folder and, for backups, extra file paths. Later
 * steps see data only through what earlier steps write to their output, because WorkManager passes
 * each step's output on as the next step's input. The put/get extension pairs fix the key for each
 * value. Most getters throw IllegalStateException when their key is missing, but the failure and
 * retry getters return null.
 */
package com.zenlano.android.communications.backups

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager

import com.zenlano.core.FileUtils
import com.zenlano.interfaces.IApplication
import com.zenlano.interfaces.IStorageAPI

import java.io.File

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Serves as the unique work name for both backup and restore, so starting either one replaces
 * whichever of them is queued or running, and cancelBackupOperation stops both kinds.
 */
private const val logTag = "BackupDB"
private const val WORKER_ID = "Worker ID"
private const val ADDITIONAL_PATHS = "Additional Paths"
/**
 * Failure reasons are read from a step's output data and retry reasons from its progress, each
 * stored as the enum constant's name.
 */
private const val FAILURE_REASON = "FailureReason"
private const val RETRY_REASON = "RetryReason"

/**
 * @param application The app.
 * @param workerID @see (NotificationManagerCompat.notify)
 * @param additionalPaths Optional supplier of extra files whose paths are handed to the backup steps.
 * @return A [BackupOperation] which you can use to check the progress/results of the backup.
 */
fun startBackup(
    application: IApplication,
    workerID: Int,
    additionalPaths: ((IApplication) -> Array<File>)? = null
): BackupOperation {
    // Only the first step gets this input, so the later steps in the list see these values only if
    // the steps before them write them back out.
    val inputData = Data.Builder()
        .putWorkerId(workerID)
        .putAdditionalPaths(application, additionalPaths)
        .let {
            // Gives <storage dir for MAINDATABASEBACKUP>/<username>/backups, so each user gets a
            // separate folder; restores use a sibling "restore" folder.
            val stagingFolder = FileUtils.buildPath(
                application.system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.MAINDATABASEBACKUP).dataDir,
                application.userCredentialCache.username, "backups")
            it.putStagingFolder(stagingFolder) }
        .build()
    // Steps run strictly in this order, each starting only after the previous one succeeds; if one
    // fails or is cancelled, the steps after it do not run.
    val list = listOf(
        OneTimeWorkRequestBuilder<CreateStagingFolder>().setInputData(inputData).build(),
        OneTimeWorkRequestBuilder<Authorize>().build(),
        OneTimeWorkRequestBuilder<StartBackup>().build(),
        OneTimeWorkRequestBuilder<PrepareDatabase>().build(),
        OneTimeWorkRequestBuilder<ZipDatabase>().build(),
        OneTimeWorkRequestBuilder<SplitZip>().build(),
        OneTimeWorkRequestBuilder<StoreBackup>().build(),
        OneTimeWorkRequestBuilder<CommitBackup>().build(),
        OneTimeWorkRequestBuilder<DeleteStagingFolder>().build(),
    )

    // Collects one LiveData per step in the same order as list, which BackupOperation relies on to
    // tell the first and last steps apart.
    return workManager(application)
        .also { it.enqueueUniqueMultiStepWork(logTag, ExistingWorkPolicy.REPLACE, list) }
        .let {list.map { step -> it.getWorkInfoByIdLiveData(step.id) } }
        .let { BackupOperation(it)
        }
}

/**
 * WARNING: This is an destructive action that overwrites ALL existing data. This can be called safely in two scenarios: 1. A user is logged in on a fresh device,
 * and the DB doesn't exist before 2. The user is logged out, so their data can be safely replaced.
 * @param application The app.
 * @param workerID @see (NotificationManagerCompat.notify)
 * @param postProcessingWorkerClass A worker to run after the database is restored. It must have a constructor that takes (appContext: @see (Context), workerParams: @see (WorkerParameters)
 * @return A [BackupOperation] which you can use to check the progress/results of the backup.
 */
fun startRestore(
    application: IApplication,
    workerID: Int,
    postProcessingWorkerClass: Class<out BackupWorker>
): BackupOperation {
    // No additional paths key is written for restores, so getAdditionalPaths throws
    // IllegalStateException anywhere in this chain.
    val inputData = Data.Builder()
        .putWorkerId(workerID)
        .let {
            val stagingFolder = FileUtils.buildPath(
                application.system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.MAINDATABASEBACKUP).dataDir,
                application.userCredentialCache.username, "restore")
            it.putStagingFolder(stagingFolder) }
        .build()
    // The post-processing worker runs last, after the staging folder is deleted, and only if every
    // earlier restore step succeeded.
    val list = listOf(
        OneTimeWorkRequestBuilder<CreateStagingFolder>().setInputData(inputData).build(),
        OneTimeWorkRequestBuilder<Authorize>().build(),
        OneTimeWorkRequestBuilder<GetShardList>().build(),
        OneTimeWorkRequestBuilder<GetAllShardContent>().build(),
        OneTimeWorkRequestBuilder<MergeShards>().build(),
        OneTimeWorkRequestBuilder<UnzipDatabase>().build(),
        OneTimeWorkRequestBuilder<ReplaceDatabase>().build(),
        OneTimeWorkRequestBuilder<DeleteStagingFolder>().build(),
        OneTimeWorkRequest.Builder(postProcessingWorkerClass).build(),
    )
    return workManager(application)
        .also { it.enqueueUniqueMultiStepWork(logTag, ExistingWorkPolicy.REPLACE, list) }
        .let {list.map { step -> it.getWorkInfoByIdLiveData(step.id) } }
        .let { BackupOperation(it) }
}

/**
 * Cancels whatever backup or restore chain holds the shared unique name, including steps that have
 * not started yet.
 */
fun cancelBackupOperation(application: IApplication) = workManager(application).cancelUniqueWork(logTag)

/**
 * Uses the first step to start the unique work and appends every later step with then(), so they
 * run one after another; an empty list throws NoSuchElementException from first().
 */
private fun WorkManager.enqueueUniqueMultiStepWork(uniqueWorkName: String, existingWorkPolicy: ExistingWorkPolicy, steps: List<OneTimeWorkRequest>): Operation {
    val chain = beginUniqueWork(uniqueWorkName, existingWorkPolicy, steps.first())
    // With 9 steps the range is 1..8, so indexes 1 to 8 are appended in turn; with a single step
    // the range 1..0 is empty and the chain is returned unchanged.
    val chain2 = (1..steps.lastIndex).fold(chain) { c, index -> c.then(steps[index]) }
    return chain2.enqueue()
}

private fun Data.Builder.putWorkerId(workerId: Int) = putInt(WORKER_ID, workerId)
/**
 * Returns 0 when no worker ID was stored.
 */
internal fun Data.getWorkerId() = getInt(WORKER_ID, 0)

private fun Data.Builder.putAdditionalPaths(application: IApplication, additionalPaths: ((IApplication) -> Array<File>)? = null) =
    putStringArray(ADDITIONAL_PATHS, filesToPaths(application, additionalPaths))
/**
 * Throws when the key is missing; startBackup always writes it, as an empty array when no supplier
 * is given.
 */
internal fun Data.getAdditionalPaths() = getStringArray(ADDITIONAL_PATHS) ?: throw IllegalStateException()

internal fun Data.Builder.putZipPath(path: String) = putString("Zip Path", path)
internal fun Data.getZipPath() = getString("Zip Path") ?: throw IllegalStateException()

internal fun Data.Builder.putBackupFilePaths(paths: Array<String>) = putStringArray("Backup File Paths", paths)
internal fun Data.getBackupFilePaths() = getStringArray("Backup File Paths") ?: throw IllegalStateException()

internal fun Data.Builder.putBackupSessionKey(value: BackupService.Session) = putString("Session Key", Json.encodeToString(value))
/**
 * The session is stored as a JSON string because Data holds only primitives, strings and arrays of
 * them; it is decoded back into a Session when read.
 */
internal fun Data.getBackupSessionKey() = getString("Session Key")?.let { Json.decodeFromString<BackupService.Session>(it)} ?: throw IllegalStateException()

/**
 * Each FileInfo is JSON-encoded into its own string so the list fits in a String array;
 * getRestoreFileList decodes them in the same order.
 */
internal fun Data.Builder.putRestoreFileList(value: BackupService.FileList) = putStringArray("Restore Files", value.files.map{Json.encodeToString(it)}.toTypedArray<String>())
internal fun Data.getRestoreFileList() = (getStringArray("Restore Files") ?: throw IllegalStateException()).map{Json.decodeFromString<BackupService.FileInfo>(it)}
private fun Data.Builder.putStagingFolder(value: String) = putString("Staging Folder", value)
internal fun Data.getStagingFolder() = getString("Staging Folder") ?: throw IllegalStateException()

internal fun Data.Builder.putFailureReason(value: BackupObserver.Failure) = putString(FAILURE_REASON, value.name)
/**
 * Returns null when the key is absent, so observers are notified only when a reason was written;
 * valueOf throws IllegalArgumentException for a name that is not in the enum.
 */
internal fun Data.getFailureReason() = getString(FAILURE_REASON)?.let { BackupObserver.Failure.valueOf(it) }
internal fun Data.Builder.putRetryReason(value: BackupObserver.Retry) = putString(RETRY_REASON, value.name)
internal fun Data.getRetryReason() = getString(RETRY_REASON)?.let { BackupObserver.Retry.valueOf(it) }

/**
 * Calls the supplier once with the application and keeps each file's path string; a null supplier
 * gives an empty array.
 */
private fun filesToPaths(application: IApplication, files: ((IApplication) -> Array<File>)?): Array<String> = files?.invoke(application)?.map { it.path }?.toTypedArray() ?: arrayOf()

/**
 * True when a credential cache is present.
 */
internal fun IApplication.userLoggedIn() = userCredentialCache != null

private fun workManager(application: IApplication) = WorkManager.getInstance(application.globalContext)
