/*
 * Fetches an IDP token. buildIdpRequest posts a form of fixed scope, grant and client fields, plus
 * the cached user credentials and worker ID, to the application's IDP host. requestIdpToken then
 * runs the call, logs the request and response, and decodes a JSON body into a Token or throws
 * ResponseException.
 */
@file:JvmName("IdpServiceImplKt")

package com.zenlano.android.communications.token

import com.zenlano.android.communications.executeCall
import com.zenlano.core.Client.Client
import com.zenlano.core.Logger
import com.zenlano.interfaces.IApplication
import com.zenlano.interfaces.IUserCredentials
import com.zenlano.interfaces.constants.HCHBApplications
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

private const val LOG_TAG = "IDP"

fun requestIdpToken(http: OkHttpClient, app: IApplication, workerID: Int): IdpService.Token {
    val request = buildIdpRequest(app, workerID)

    Logger.info(LOG_TAG, request.toString())
    val response = http.executeCall(request)
    Logger.info(LOG_TAG, response.toString())

    // A success status alone is not enough; a response with no body is also treated as a
    // rejection.
    return if (response.isSuccessful && response.body != null) {
        // use closes the body once it has been read.
        response.body!!.use {
            Json.decodeFromString<IdpService.Token>(it.string())
        }
    } else {
        throw IdpService.ResponseException(response)
    }
}

/**
 * Default client_nonce, sent on every request because buildIdpRequest passes no nonce.
 */
private const val dummyNonce = "1BBZoPSgxaY38f9VNca6"

private fun buildIdpRequestBody(app: HCHBApplications,
                                user: IUserCredentials,
                                workerID: Int,
                                nonce: String = dummyNonce,
                                secret: String = ""
): FormBody =
    FormBody.Builder()
        .add("scope", "openid HCHB.api.scope mobile.identity")
        .add("grant_type", "mobile_auth")
        .add("client_id", "mobile_auth.client")
        .add("application_id", app.applicationID().toString())
        .add("username", user.username)
        .add("worker_id", "$workerID")
        .add("password", user.loginPassword)
        .add("server_code", user.serverCode)
        .add("client_nonce", nonce)
        .add("client_secret", secret)
        .build()

private fun buildIdpRequest(app: IApplication, workerID: Int): Request =
    Request.Builder()
        .url(app.system.Application().idpServiceHostURL)
        .post(buildIdpRequestBody(Client, app.userCredentialCache, workerID))
        .build()
