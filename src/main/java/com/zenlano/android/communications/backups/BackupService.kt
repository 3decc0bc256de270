/*
 * Declares the remote backup operations, each authorized by an IdpService.Token. It also declares
 * the serializable session and file-list types they exchange and the exceptions implementations
 * throw.
 */
package com.zenlano.android.communications.backups

import com.zenlano.android.communications.token.IdpService
import java.io.File
import java.io.IOException
import kotlinx.serialization.Serializable
import okhttp3.Response

interface BackupService {
    /**
     * The id returned by startBackupSession identifies the session that endBackupSession later
     * closes.
     */
    @Serializable
    data class Session(val id: String)

    @Serializable
    data class FileInfo(val name: String, val length: Int)

    @Serializable
    data class FileList(val files: List<FileInfo>)

    /**
     * Thrown by the interface implementation to indicate the authorization token was rejected.
     */
    class UnauthorizedException: Exception()
    class NotFoundException: Exception()
    /**
     * Carries the OkHttp response's HTTP reason phrase as the exception message.
     */
    class ResponseException(r: Response): Exception(r.message)

    @Throws(IOException::class)
    fun startBackupSession(authorization: IdpService.Token): Session
    fun putBackupFile(authorization: IdpService.Token, f: File)
    fun endBackupSession(authorization: IdpService.Token, session: Session)

    @Throws(IOException::class)
    fun getFileList(authorization: IdpService.Token): FileList

    @Throws(IOException::class)
    fun getFileContent(authorization: IdpService.Token, filename: String, destination: File)
}
