/*
 * Writes, lists and extracts zip archives on the local file system. Every stream is closed by use
 * blocks, even when an IOException escapes. Extraction rewrites colons in entry names, then
 * resolves each entry under the destination folder and rejects any entry that would land outside
 * it before writing.
 */
package com.zenlano.core

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** @throws IOException */
fun zipFiles(zipPath: String, sourcePaths: Iterable<String>) {
    FileOutputStream(zipPath).use { fos ->
        BufferedOutputStream(fos).use { bos ->
            ZipOutputStream(bos).use { zos ->
                val buffer = ByteArray(1024)
                sourcePaths.forEach { path ->
                    FileInputStream(path).use { fis ->
                        zos.putNextEntry(ZipEntry(path))

                        var length: Int
                        while (fis.read(buffer).also { length = it } > 0) {
                            zos.write(buffer, 0, length)
                        }

                        zos.closeEntry()
                    }
                }
            }
        }
    }
}

/** @throws IOException */
fun getZipEntryList(zipPath: String): Iterable<String> {
    // The names are collected into a list before use closes the file, so the result stays valid
    // afterwards.
    ZipFile(zipPath).use { zipFile ->
        return zipFile.entries()
            .toList()
            .map { it.name }
    }
}

/** @throws IOException */
fun unzipFiles(zipPath: String, destinationFolder: String) {
    FileUtils.createDirectoriesFromFilePath(destinationFolder)

    ZipInputStream(FileInputStream(zipPath)).use { zipIn ->
        var entry = zipIn.nextEntry
        while (entry != null) {
            val sanitized = entry.name.replaceWindowsOsSpecialCharacters()
            val filePath = FileUtils.buildPath(destinationFolder, sanitized)
            // Extraction stops at the first entry that escapes the folder, and entries extracted
            // before it stay on disk.
            requireInsideFolder(destinationFolder, filePath)

            when {
                entry.isDirectory -> FileUtils.createDirectoriesFromFilePath(filePath)
                else -> extractFile(zipIn, filePath)
            }

            zipIn.closeEntry()
            entry = zipIn.nextEntry
        }
    }
}

/** @throws IOException */
private fun extractFile(zip: ZipInputStream, filePath: String) {
    FileUtils.createDirectoriesFromFilePath(filePath)
    FileOutputStream(filePath).use { fileOutStream ->
        BufferedOutputStream(fileOutStream).use { outStream ->
            val buffer = ByteArray(4096)
            var read: Int
            // Reads only the current entry's bytes, and -1 marks the end of that entry, not of the
            // archive.
            while (zip.read(buffer).also { read = it } != -1) {
                outStream.write(buffer, 0, read)
            }
        }
    }
}

/** @throws IOException */
private fun requireInsideFolder(folder: String, filePath: String) {
    val base = File(folder).canonicalFile
    val target = File(filePath).canonicalFile
    // Canonical paths resolve .. and symlinks, so for folder out an entry ../x resolves beside out
    // and is rejected.
    if (target != base && !target.toPath().startsWith(base.toPath())) {
        throw IOException("Zip entry resolves outside of destination folder: $filePath")
    }
}

private fun String.replaceWindowsOsSpecialCharacters(): String {
    return replace(":", "-colon-")
}
