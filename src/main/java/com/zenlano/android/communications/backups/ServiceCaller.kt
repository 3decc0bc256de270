/*
 * Base for backup workers that call remote services. authorize() requests a token for this
 * worker's id and stores it as JSON in the staging folder, and getAuthorization() reads it back.
 * handleThrowable turns network and service errors into retries and a missing backup into a
 * cancelled operation.
 */
package com.zenlano.android.communications.backups

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.zenlano.android.communications.OkHttpClientExecutionException
import com.zenlano.android.communications.token.IdpService
import java.io.File
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

abstract class ServiceCaller(
	appContext: Context,
	workerParams: WorkerParameters,
	private val idpService: IdpService,
	protected val backupService: BackupService
) : BackupWorker(appContext, workerParams) {

	protected fun authorize() {
		val authorization = idpService.requestToken(inputData.getWorkerId())
		getAuthorizationFile().writeText(Json.encodeToString(authorization))
	}

	protected fun getAuthorization(): IdpService.Token {
		val text = getAuthorizationFile().readText()
		// Throws if authorize() has not yet written the token file in this staging folder.
		return Json.decodeFromString(text)
	}

	override fun handleThrowable(x: Throwable): Result = when (x) {
		// Network connection error
		is OkHttpClientExecutionException -> {
			setRetryMessage(BackupObserver.Retry.NetworkError)
			Result.retry()
		}

		// Service error
		is IdpService.ResponseException, is BackupService.ResponseException -> {
			setRetryMessage(BackupObserver.Retry.ServiceError)
			Result.retry()
		}

		// The stored token was rejected; request a new one before retrying
		is BackupService.UnauthorizedException -> {
			// The fresh token overwrites the stored file, so the retried run reads it through
			// getAuthorization().
			authorize()
			Result.retry()
		}

		is BackupService.NotFoundException -> {
			// This case is not retried: the whole backup operation is cancelled and the worker
			// fails.
			cancelBackupOperation(application)
			failure(BackupObserver.Failure.Unexpected)
		}

		else -> super.handleThrowable(x)
	}

	private fun getAuthorizationFile(): File {
		return File(inputData.getStagingFolder(), "idp-token.json")
	}
}
