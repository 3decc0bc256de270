/*
 * Dagger-constructed WorkManager factory that hands worker creation to a backup/restore factory
 * built from the injected backup and identity services.
 */
package com.zenlano.android.rsl.dagger

import androidx.work.DelegatingWorkerFactory
import com.zenlano.android.communications.backups.BackupRestoreWorkerFactory
import com.zenlano.android.communications.backups.BackupService
import com.zenlano.android.communications.token.IdpService
import javax.inject.Inject

class AppWorkerFactory @Inject constructor(
    idpService: IdpService,
    backupService: BackupService
) : DelegatingWorkerFactory() {
    init {
        // This is the only delegate, so workers it does not create are left to WorkManager's
        // default creation.
        addFactory(
            BackupRestoreWorkerFactory(
                backupService,
                idpService
            ),
        )
    }
}
