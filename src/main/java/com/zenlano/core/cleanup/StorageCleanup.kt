/*
 * Walks a storage tree recursively and moves database backup files from PointCare or RSL folders
 * into HCHB/<app>, copying first and then deleting the source. The nested classifier decides which
 * files qualify, and the counterpart lookup picks each target path. cleanUpFile copies only when
 * the target is missing or older. A counter is reset at the start of each cleanUp run and logged
 * at its end.
 */
package com.zenlano.core.cleanup

import com.zenlano.interfaces.ILog
import java.io.File
import java.util.regex.Pattern

class StorageCleanup(
    private val path: File,
    appDirectoryName: String,
    private val logger: ILog
) {
    companion object {
        const val hchbDirectoryName = "HCHB"
        const val pointCareDirectoryName = "PointCare"
        const val rslDirectoryName = "RSL"
        val logTag = StorageCleanup::class.simpleName
        /**
         * find matches any name ending in db3, such as rsl.db3 or notesdb3, with no dot required.
         */
        private val backupFilePattern = Pattern.compile("db3$")

        // rsl.db3 backups always go to the PointCare directory
        private val rslBackupFilePattern = Pattern.compile("^rsl\\.db3$")
    }

    /**
     * Init blocks and property initialisers run in declaration order, so an invalid name fails
     * before the directory fields are built.
     */
    init {
        require(
            appDirectoryName == pointCareDirectoryName
                    || appDirectoryName == rslDirectoryName
        ) { "appDirectory name must be $pointCareDirectoryName or $rslDirectoryName" }
    }

    private val hchbDirectory = File(path, hchbDirectoryName)
    private val hchbAppDirectory = File(hchbDirectory, appDirectoryName)
    private val fileClassifier = FileClassifier(hchbAppDirectory, appDirectoryName)
    private var moveCount = 0

    fun cleanUp() {
        // A root with a blank name is neither scanned nor logged.
        if (path.name.isBlank()) return

        moveCount = 0
        scanFile(path)

        logger.info(logTag, "$moveCount backup file(s) moved.")
    }

    private fun scanFile(file: File) {
        if (file.isDirectory) {
            file.listFiles()?.forEach { scanFile(it) }
        } else {
            // A file qualifies when its parent folder's name matches the app name, ignoring case,
            // and that folder is not HCHB/<app> itself, so files already moved are skipped.
            if (fileClassifier.isBackupFile(file)
                && fileClassifier.isFileInAppDirectory(file)
                && !fileClassifier.isFileInLegacyAppDirectory(file)
            ) {
                cleanUpFile(file)
            }
        }
    }

    private fun getCounterpartFile(file: File): File =
        if (rslBackupFilePattern.matcher(file.name).matches()) {
            File(File(hchbDirectory, pointCareDirectoryName), file.name)
        } else {
            File(hchbAppDirectory, file.name)
        }

    private fun cleanUpFile(file: File) {
        val counterpartFile = getCounterpartFile(file)
        val fileTimeStamp = file.lastModified()
        val counterpartTimeStamp = counterpartFile.lastModified()

        // When the counterpart exists and is as new or newer, the source is kept and nothing is
        // logged.
        if (!counterpartFile.exists() || counterpartTimeStamp < fileTimeStamp) {
            counterpartFile.parentFile!!.mkdirs()

            // The block yields delete's result, so status describes the delete, while moveCount
            // counts every successful copy.
            val copySuccessful = try {
                file.copyTo(counterpartFile, overwrite = true)
                logger.info(
                    logTag,
                    "Copied ${file.canonicalPath} -> ${counterpartFile.canonicalPath}"
                )
                moveCount++
                file.delete()
            } catch (e: Exception) {
                logger.error(
                    logTag,
                    "Failed to copy ${file.canonicalPath} -> ${counterpartFile.canonicalPath} $e"
                )
                false
            }
            val status = if (copySuccessful) {
                "successful"
            } else {
                "failed"
            }
            logger.info(
                StorageCleanup::class.simpleName,
                "Delete $status: " + file.canonicalPath
            )
        }
    }

    class FileClassifier(
        private val hchbAppDirectory: File,
        private val appDirectoryName: String
    ) {

        fun isBackupFile(file: File): Boolean = backupFilePattern.matcher(file.name).find()

        /**
         * Compares canonical paths ignoring case, so symlinked or differently cased routes to
         * HCHB/<app> still match.
         */
        fun isFileInLegacyAppDirectory(file: File) = file.parentFile?.canonicalPath
            .equals(hchbAppDirectory.canonicalPath, ignoreCase = true)

        fun isFileInAppDirectory(file: File): Boolean = appDirectoryName.equals(
            file.parentFile?.name, ignoreCase = true
        )
    }
}
