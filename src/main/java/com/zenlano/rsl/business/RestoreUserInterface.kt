/*
 * Supplies the restore wording to the shared backup/restore observer base. The title and progress
 * text come from resource strings and the rest are literals. Only the disk-full failure has a
 * multi-line message, and the corrupt-database and unexpected failures share one text.
 */
package com.zenlano.rsl.business

import com.zenlano.business.BasePresenter
import kotlin.text.trimIndent

internal class RestoreUserInterface(
    presenter: BasePresenter
) : BaseBackupRestoreUserInterface(
    presenter,
    title = ResourceString.ACTION_RESTORE.toString(),
    progressMessage = ResourceString.MX_RestoringDB.toString(),
    successMessage = "Database restored successfully.",
    canceledMessage = "Database restore cancelled.",
    failedDiskFullMessage =
       """
            Restore failed.
                
            Device storage is full.
            """.trimIndent(),
    failedCorruptDatabaseMessage = "Restore failed",
    failedNoBackupFoundMessage = "No backup found.",
    failedUnexpectedlyMessage = "Restore failed"
)
