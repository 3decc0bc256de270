/*
 * Declares the token contract: a serializable Token whose property names match the JSON keys, and
 * the exception raised on a rejected response.
 */
package com.zenlano.android.communications.token

import kotlinx.serialization.Serializable
import okhttp3.Response

interface IdpService {
    @Serializable
    data class Token(val access_token: String, val expires_in: Int, val token_type: String, val scope: String)

    class ResponseException(r: Response) : Exception("The IDP service rejected the request. ${r.message}")

    fun requestToken(workerID: Int): Token
}
