/*
 * Calls the remote backup API over OkHttp. Each function builds one authorized request against the
 * base URI and sends it through the execute helper, which turns status codes into BackupService
 * exceptions. It then decodes the JSON body, streams the body to a file, or just closes the
 * response. BackupServiceImpl binds a client and application to these functions, and backUpFiles
 * runs a whole upload in the order the server needs: token, start session, one PUT per file, end
 * session.
 */
package com.zenlano.android.communications.backups

import com.zenlano.android.communications.executeCall
import com.zenlano.android.communications.token.IdpService
import com.zenlano.android.communications.token.addAuthorization
import com.zenlano.android.communications.token.requestIdpToken
import com.zenlano.core.Logger
import com.zenlano.interfaces.IApplication
import java.io.File
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.buffer
import okio.sink

private const val logTag = "Backup Service"

/**
 * Logs the request and the response. It returns the response only for a success code with a body.
 * A 401 or 404 becomes its own exception, and anything else, such as a 500, becomes
 * ResponseException carrying the response.
 */
private fun OkHttpClient.execute(request: okhttp3.Request): okhttp3.Response {
    Logger.info(logTag, request.toString())
    val response = this.executeCall(request)
    Logger.info(logTag, response.toString())

    when {
        response.code == 401 -> throw BackupService.UnauthorizedException()
        response.code == 404 -> throw BackupService.NotFoundException()
        response.isSuccessful && response.body != null -> return response
        else -> throw BackupService.ResponseException(response)
    }
}

/**
 * Delegates each BackupService method to the matching top-level function, passing the client and
 * application it was built with.
 */
class BackupServiceImpl(private val http: OkHttpClient, private val app: IApplication) : BackupService {
    override fun startBackupSession(authorization: IdpService.Token) = startBackupSession(http, app, authorization)
    override fun putBackupFile(authorization: IdpService.Token, f: File) = putBackupFile(http, app, authorization, f)
    override fun endBackupSession(authorization: IdpService.Token, session: BackupService.Session) = endBackupSession(http, app, authorization, session)
    override fun getFileList(authorization: IdpService.Token) = getBackupFileNames(http, app, authorization)
    override fun getFileContent(authorization: IdpService.Token, filename: String, destination: File) = getBackupFileContent(http, app, authorization, filename, destination)
}

private fun baseUri(app: IApplication) =
    "https://${app.system.Application().apimDomain}/connect/visits/backups/v1"

@Throws(IOException::class)
internal fun startBackupSession(
    http: OkHttpClient,
    app: IApplication,
    authorization: IdpService.Token
): BackupService.Session {
    val response = http.execute(Request.Builder()
        .url("${baseUri(app)}/Sessions")
        .addAuthorization(authorization)
        .post("".toRequestBody(null as MediaType?))
        .build())

    // The non-null assertion holds because execute only returns responses with a body; use closes
    // it after the JSON is decoded into a Session, the type being taken from the return type.
    return response.body!!.use {
        Json.decodeFromString(it.string())
    }
}

internal fun endBackupSession(
    http: OkHttpClient,
    app: IApplication,
    authorization: IdpService.Token,
    session: BackupService.Session
) {
    // The body is not read, but closing the response releases its connection back to the client.
    http.execute(Request.Builder()
        .url("${baseUri(app)}/Sessions/${session.id}")
        .addAuthorization(authorization)
        .delete(null)
        .build()).close()
}

internal fun putBackupFile(
    http: OkHttpClient,
    app: IApplication,
    authorization: IdpService.Token,
    f: File
) {
    http.execute(Request.Builder()
        .url("${baseUri(app)}/Files/${f.name}")
        .addAuthorization(authorization)
        .put(f.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        .build()).close()
}

@Throws(IOException::class)
internal fun getBackupFileContent(
    http: OkHttpClient,
    app: IApplication,
    authorization: IdpService.Token,
    filename: String,
    destination: File
) {
    val response = http.execute(Request.Builder()
        .url("${baseUri(app)}/Files/${filename}")
        .addAuthorization(authorization)
        .get()
        .build())

    // Streams the body into destination, replacing any existing content, and closes both ends even
    // when the copy throws.
    response.body!!.use { src ->
        destination.sink().buffer().use { sink ->
            sink.writeAll(src.source())
        }
    }
}

@Throws(IOException::class)
internal fun getBackupFileNames(
    http: OkHttpClient,
    app: IApplication,
    authorization: IdpService.Token
): BackupService.FileList {
    val response = http.execute(Request.Builder()
        .url("${baseUri(app)}/Files")
        .addAuthorization(authorization)
        .get()
        .build())

    return response.body!!.use {
        Json.decodeFromString(it.string())
    }
}

@Throws(IOException::class)
fun backUpFiles(
    http: OkHttpClient,
    app: IApplication,
    workerID: Int,
    vararg files: File
) {
    // One token serves every call in this upload. An exception from any step propagates, so
    // endBackupSession runs only after every file has been put.
    val token = requestIdpToken(http, app, workerID)
    val session = startBackupSession(http, app, token)

    files.forEach {
        putBackupFile(http, app, token, it)
    }

    endBackupSession(http, app, token, session)
}
