/*
 * Adds an Authorization header made of the token type, a space and the access token, e.g. "Bearer
 * abc".
 */
@file:JvmName("IdpServiceKt")

package com.zenlano.android.communications.token

import okhttp3.Request

fun Request.Builder.addAuthorization(authorization: IdpService.Token): Request.Builder {
    return this.addHeader(
        "Authorization",
        "${authorization.token_type} ${authorization.access_token}"
    )
}
