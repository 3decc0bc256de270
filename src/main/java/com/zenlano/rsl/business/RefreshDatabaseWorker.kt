/*
 * Prepares application state from the current database when the worker runs. It upgrades the
 * schema, initialises calendar sync, copies an identifier into the agent state and reloads
 * settings, then applies the settings that depend on that reload. The database, application and
 * state holders are fetched through getters on every access, not cached.
 */
package com.zenlano.rsl.business

import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zenlano.android.communications.backups.BackupWorker
import com.zenlano.core.DateUtils
import com.zenlano.interfaces.IDatabase
import com.zenlano.rsl.interfaces.IRSLApplication

internal class RefreshDatabaseWorker(
        appContext: Context,
        workerParams: WorkerParameters
) : BackupWorker(appContext, workerParams) {

    /**
     * Order matters: the schema is upgraded before calendar sync and settings reload read the
     * database, and settings are reloaded before the calendar, check-constraint and time-zone
     * settings are read.
     */
    override fun work(output: Data.Builder) {
        RslSchemaManager(database).upgradeDatabaseSchemaIfNeeded()
        rsl.CalendarSyncUtilsAPI().init(database)
        rslState.Agent.setAcid(rslState.Info.getAcid())
        Settings.reloadSettings()
        // Both flags come from the settings reloaded just above, so they reflect this database.
        if (Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() && Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()) {
            rsl.CalendarSyncUtilsAPI().syncCalendarEntries()
        }
        if (!Settings.ENFORCE_SQLITE_CHECK_CONSTRAINTS.getValueAsBoolean()) {
            // With a null database this step does nothing.
            database?.disableCheckConstraints()
        }
        DateUtils.setApplicationTimeZone(Settings.DB_TIME_ZONE.value)
        ICD.attachICDDatabase(database)
    }

    private val rsl: IRSLApplication
        get() = BusinessApplication.getApplication()

    private val database: IDatabase?
       get() = application.database

    private val rslState: RslState
        get() = RslState.getInstance()

}
