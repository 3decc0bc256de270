/*
 * Turns the WorkInfo LiveData of each step in a backup or restore chain into BackupObserver
 * callbacks. Each step's filter lets only some states through. The first step reports started when
 * it is enqueued. The last step reports finished or canceled. Every step can report a failure
 * reason.
 */
package com.zenlano.android.communications.backups

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED

class BackupOperation internal constructor(private val liveData: List<LiveData<WorkInfo>>) {
    fun observe(lifecycle: LifecycleOwner, observer: BackupObserver) {
        liveData.first().observe(lifecycle) { if (it.isFirstStepObservable()) it.onChanged(observer) }
        (1 until liveData.lastIndex).map { liveData[it].observe(lifecycle) { live -> if (live.isMiddleStepObservable()) live.onChanged(observer) } }
        liveData.last().observe(lifecycle) { if (it.isLastStepObservable()) it.onChanged(observer) }
    }

    private fun WorkInfo?.isFirstStepObservable() = this?.state?.let { it != SUCCEEDED && it != CANCELLED } ?: false
    private fun WorkInfo?.isMiddleStepObservable() =
        this?.state?.let { it != SUCCEEDED && it != CANCELLED && it != ENQUEUED } ?: false
    private fun WorkInfo?.isLastStepObservable() = this?.state?.let { it != ENQUEUED } ?: false

    private fun WorkInfo.onChanged(observer: BackupObserver) {
        when (state) {
            ENQUEUED -> observer.started()
            SUCCEEDED -> observer.finished()
            CANCELLED -> observer.canceled()
            FAILED -> outputData.getFailureReason()?.also(observer::failed)
            else -> Unit
        }
        // The retry reason is read from progress on every allowed change, whatever the state.
        progress.getRetryReason()?.also(observer::retried)
    }
}
