/*
 * Provides Dagger with an OkHttpClient whose only added interceptor is the logging interceptor
 * provided just above it.
 */
package com.zenlano.android.communications.dagger

import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Module
class NetworkServiceModule {
    @Provides
    fun provideOkHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // At level NONE the interceptor writes nothing, so requests and responses go unlogged.
        logging.level = HttpLoggingInterceptor.Level.NONE
        return logging
    }

    @Provides
    fun provideOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient {
        return OkHttpClient.Builder().addInterceptor(logging).build()
    }
}
