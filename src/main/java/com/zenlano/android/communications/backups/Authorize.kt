/*
 * A work step whose whole job is the authorize() call it inherits from ServiceCaller, which
 * receives the injected IdpService and BackupService.
 */
package com.zenlano.android.communications.backups

import android.content.Context

import androidx.work.Data
import androidx.work.WorkerParameters

import com.zenlano.android.communications.token.IdpService

internal class Authorize constructor(
    appContext: Context,
    workerParams: WorkerParameters,
    idpService: IdpService,
    backupService: BackupService
): ServiceCaller(appContext, workerParams, idpService, backupService) {
    override fun work(output: Data.Builder) = authorize()
}
