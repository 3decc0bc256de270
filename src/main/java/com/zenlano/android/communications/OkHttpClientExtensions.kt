/*
 * Runs an OkHttp request synchronously and rethrows any IOException wrapped in
 * OkHttpClientExecutionException, so callers handle one exception type.
 */
package com.zenlano.android.communications

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Throws(OkHttpClientExecutionException::class)
fun OkHttpClient.executeCall(request: Request): Response {
    try {
        return newCall(request).execute()
    } catch (e: IOException) {
        throw OkHttpClientExecutionException(e)
    }
}
