/*
 * Supplies the backup wording to the shared backup/restore observer base, which does all the work.
 * The disk-full and corrupt-database failures get multi-line texts with their common indentation
 * removed by trimIndent. The no-backup and unexpected failures share one short line.
 */
package com.zenlano.rsl.business

import com.zenlano.business.BasePresenter
import kotlin.text.trimIndent

internal class BackupUserInterface(
        presenter: BasePresenter
) : BaseBackupRestoreUserInterface(
        presenter,
        title = "Backup",
        progressMessage = "Backing up database",
        successMessage = "Database backed up successfully.",
        canceledMessage = "Database backup cancelled.",
        failedDiskFullMessage =
        """
            Backup failed.
       
            Device storage is full.
            """.trimIndent(),
        failedCorruptDatabaseMessage =
           """
            Backup failed.
        
            There is a critical error with your database.
            Your database has not been backed up.
            Sync and restore from a previous backup as soon as possible to avoid loss of data.
            """.trimIndent(),
        failedNoBackupFoundMessage = "Backup failed.",
        failedUnexpectedlyMessage = "Backup failed."
)
