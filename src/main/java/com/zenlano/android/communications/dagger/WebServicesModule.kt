/*
 * Binds the IDP and backup service interfaces to their implementations for Dagger. Each
 * implementation is built with an injected OkHttpClient and IApplication, so its HTTP setup comes
 * from whatever module provides the client.
 */
package com.zenlano.android.communications.dagger

import com.zenlano.android.communications.backups.BackupService
import com.zenlano.android.communications.backups.BackupServiceImpl
import com.zenlano.android.communications.token.IdpService
import com.zenlano.android.communications.token.IdpServiceImpl
import com.zenlano.interfaces.IApplication
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient

@Module
class WebServicesModule {
    @Provides
    fun provideIdpService(http: OkHttpClient, app: IApplication): IdpService = IdpServiceImpl(http, app)

    @Provides
    fun provideBackupService(http: OkHttpClient, app: IApplication): BackupService = BackupServiceImpl(http, app)
}
