/*
 * Implements IdpService by delegating each token request to requestIdpToken with the injected
 * client and application.
 */
package com.zenlano.android.communications.token

import com.zenlano.interfaces.IApplication
import okhttp3.OkHttpClient

class IdpServiceImpl(private val http: OkHttpClient, private val app: IApplication) : IdpService {
    override fun requestToken(workerID: Int): IdpService.Token {
        return requestIdpToken(http, app, workerID)
    }
}
