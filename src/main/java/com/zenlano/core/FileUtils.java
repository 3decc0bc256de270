/*
 * Static helpers for file-system work on path strings: joining paths, preparing destinations,
 * copying, moving, deleting, reading text, comparing and hashing files. Destination preparation
 * runs through createNewFileObject, which either builds the missing parent directories or deletes
 * whatever already sits at the path, so copy and move write onto a location with nothing in it.
 * createDirectoriesFromDirectoryPath walks up from the target to the nearest existing ancestor,
 * removing a plain file that stands in the way, then calls mkdirs. Most failures are logged
 * through Logger and raised as an IOException with no message, while readFile(String) wraps them
 * in a RuntimeException and the compare and hash helpers return false or null.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IStorageAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.util.Arrays;

public class FileUtils
{
    private static final String LOGTAG = "FileUtils";

    /**
     * Joins each relative segment onto the root using File's separator rules, e.g. buildPath("a",
     * "b", "c") yields "a/b/c" where the separator is '/'; a null root gives null and a null
     * varargs array returns the root unchanged.
     */
    public static String buildPath(String rootPath, String... relativePaths)
    {
        if (rootPath == null)
            return null;

        if (relativePaths == null)
            return rootPath;

        File rootFile = new File(rootPath);
        for (String current : relativePaths)
            rootFile = new File(rootFile, current);
        return rootFile.getPath();
    }

    /**
     * Returns a File for the path once nothing is there: if absent, its parent directories are
     * created; if present, it is removed through delete(), which throws when the delete fails. The
     * file itself is not created, and a bare name with no parent part throws because getParent
     * gives null.
     */
    public static File createNewFileObject(String filePath) throws IOException
    {
        File file = new File(filePath);
        if (!file.exists())
            createDirectoriesFromFilePath(filePath);
        else
            delete(filePath);
        return file;
    }

    // NOTE: copy() triggers a GC after the transfer.
    private static final int transfer64K = 65536;

    /**
     * Copies srcPath to dstPath in chunks, after createNewFileObject has cleared the destination
     * or built its parent directories; a missing source is logged and raises IOException before
     * the destination is touched.
     */
    public static void copy(String srcPath, String dstPath) throws IOException
    {
        File src = new File(srcPath);
        if (!src.exists())
        {
            Logger.error(LOGTAG, "Path could not be copied because it did not exist: " + srcPath);
            throw new IOException();
        }

        File dst = createNewFileObject(dstPath);

        FileChannel inFC = null;
        FileInputStream inS = null;

        ReadableByteChannel inChFrom = null;

        FileChannel outCh = null;
        FileOutputStream out = null;

        try
        {
            inS = new FileInputStream(src);
            out = new FileOutputStream(dst);
            outCh = out.getChannel();
            inFC = inS.getChannel();

            // The size is read once, and the loop advances curPosition by each transferFrom result
            // until it reaches it, e.g. a 150000-byte file typically moves as 65536, 65536 and
            // 18928 bytes.
            long fileSize = inFC.size();
            long curPosition = 0;
            inChFrom = Channels.newChannel(inS);

            while (curPosition < fileSize)
                curPosition += outCh.transferFrom(inChFrom, curPosition, transfer64K);
            // force(true) pushes both content and metadata to the storage device before the
            // channels are closed.
            outCh.force(true);
        }
        finally
        {
            // Each resource is closed only if it got opened, so a failure part-way through the try
            // still releases the ones that exist.
            if (inS != null)
                inS.close();

            if (inFC != null)
                inFC.close();

            if (inChFrom != null)
                inChFrom.close();

            if (outCh != null)
                outCh.close();

            if (out != null)
                out.close();

            System.gc();
        }

    }

    /**
     * Renames the source onto dstPath after createNewFileObject removes any existing destination
     * and creates missing parent directories; a false result from renameTo is logged and turned
     * into IOException.
     */
    public static void move(String srcPath, String dstPath) throws IOException
    {
        File src = new File(srcPath);
        if (!src.exists())
        {
            Logger.error(LOGTAG, "Path could not be moved because it did not exist: " + srcPath);
            throw new IOException();
        }

        if (!src.renameTo(FileUtils.createNewFileObject(dstPath)))
        {
            Logger.warning(LOGTAG, "Unable to rename file from: " + srcPath + " to: " + dstPath);
            throw new IOException();
        }
    }

    /**
     * Moves a file as a copy followed by deleting the source; a source that fileExists rejects
     * makes this return silently rather than throw. A failure in either step is logged and
     * rethrown as a new IOException without the original as its cause, and a failed copy leaves
     * the source in place.
     */
    public static void copyAndDelete(String srcPath, String dstPath) throws IOException
    {
        if (!fileExists(srcPath))
            return;

        try
        {
            copy(srcPath, dstPath);
        }
        catch (IOException e)
        {
            Logger.warning(LOGTAG, "Unable to copy file from: " + srcPath + " to: " + dstPath);

            throw new IOException();
        }

        try
        {
            delete(srcPath);
        }
        catch (IOException e)
        {
            Logger.warning(LOGTAG, "Unable to delete file " + srcPath);
            throw new IOException();
        }

        Logger.info(LOGTAG, srcPath + " moved to " + dstPath);
    }

    /**
     * Makes sure the parent directory of filePath exists; a null path, or one with no parent part,
     * throws IOException.
     */
    public static void createDirectoriesFromFilePath(String filePath) throws IOException
    {
        if (filePath == null)
        {
            Logger.error(LOGTAG, "createDirectoriesFromFilePath() was passed a null");
            throw new IOException();
        }

        File temp = new File(filePath);
        createDirectoriesFromDirectoryPath(temp.getParent());
    }

    /**
     * Creates directoryPath and any missing ancestors. The loop climbs through entries that don't
     * exist until it meets one that does; a regular file found there is deleted and the same path
     * re-checked, so the next pass climbs past it. For "/data/app/cache" where only "/data"
     * exists, the loop visits cache, app, then data and stops, and mkdirs creates app and cache;
     * if no ancestor exists the loop ends on a null parent and mkdirs builds the whole chain.
     */
    public static void createDirectoriesFromDirectoryPath(String directoryPath) throws IOException
    {
        if (directoryPath == null)
        {
            Logger.error(LOGTAG, "createDirectoriesFromDirectoryPath() was passed a null");
            throw new IOException();
        }

        String currentPath = directoryPath;
        File parentDir;
        while (currentPath != null)
        {
            parentDir = new File(currentPath);

            if (!parentDir.exists())
            {
                currentPath = parentDir.getParent();
                continue;
            }
            else if (!parentDir.isDirectory())
            {
                Logger.info(LOGTAG, "Deleted " + currentPath + " to create path " + directoryPath);
                delete(currentPath);
            }
            else
            {
                // currentPath is still the same string object as directoryPath only before any
                // climb, so this tells an existing target, which needs no work, apart from an
                // existing ancestor.
                if (currentPath != directoryPath)
                    break;
                else
                    return;
            }
        }

        // mkdirs returns false when the directory was not created, which is logged and thrown.
        if (!(new File(directoryPath)).mkdirs())
        {
            Logger.error(LOGTAG, "Could not create directory: " + directoryPath);
            throw new IOException();
        }
    }

    /**
     * Removes one file or empty directory if present; a path that doesn't exist is not an error,
     * but a delete that fails is logged and throws.
     */
    public static void delete(String filePath) throws IOException
    {
        File theFile = new File(filePath);

        if (theFile.exists())
        {
            if (!theFile.delete())
            {
                Logger.error(LOGTAG, "Could not delete \'" + filePath + "\'");
                throw new IOException();
            }
        }
    }

    /**
     * Deletes depth-first so each directory is emptied before its own delete is tried; the boolean
     * results of delete are ignored, so failures pass silently.
     */
    public static void deleteFileOrDirectory(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            File[] fileArray = fileOrDirectory.listFiles();

            for (File file : fileArray)
                FileUtils.deleteFileOrDirectory(file);
        }

        fileOrDirectory.delete();
    }

    /**
     * Returns the parent part of the path, or null when the path has none, e.g. "a/b.txt" gives
     * "a" and "b.txt" gives null.
     */
    public static String getDirectory(String filePath)
    {
        File f = new File(filePath);
        return f.getParent();
    }

    public static String getFilename(String filePath)
    {
        File f = new File(filePath);
        return f.getName();
    }

    public static boolean fileExists(String filePath)
    {
        // Paths that Utilities.isNullOrEmpty accepts are reported as missing without any File
        // lookup.
        if (Utilities.isNullOrEmpty(filePath))
            return false;

        File theFile = new File(filePath);

        return theFile.exists();
    }

    public static boolean fileExistsAndIsWritable(String filePath)
    {
        File f = new File(filePath);
        return f.exists() && f.canWrite();
    }

    public static boolean fileExistsAndIsReadable(String filePath)
    {
        File f = new File(filePath);
        return f.exists() && f.canRead();
    }

    /**
     * Reads the whole file as UTF-8 text; a missing file or read error reaches the caller as an
     * unchecked RuntimeException wrapping the IOException.
     */
    public static String readFile(String filePath)
    {
        try
        {
            return readFile(new FileInputStream(filePath));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes the stream as UTF-8 and closes both the reader and the stream in the finally block,
     * so the caller gives up inputStream whether or not reading succeeds.
     */
    public static String readFile(InputStream inputStream) throws IOException
    {
        InputStreamReader isr = null;
        try
        {
            isr = new InputStreamReader(inputStream, "UTF-8");
            return readFile(isr);
        }
        finally
        {
            if (isr != null)
                isr.close();
            inputStream.close();
        }
    }

    /**
     * Appends 1024 characters at a time until read returns -1; the reader is left open for the
     * caller to close.
     */
    public static String readFile(InputStreamReader isr) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];

        while (true)
        {
            int charsRead = isr.read(buf, 0, 1024);
            if (charsRead == -1)
                break;
            sb.append(buf, 0, charsRead);
        }

        return sb.toString();
    }

    /**
     * Creates an empty marker file under path, with every '/' in the name turned into '_' so it
     * cannot add subdirectories, e.g. "a/b" becomes "a_b". createNewFileObject first clears any
     * existing file and creates path's directories; IO failures are only logged.
     */
    public static void createBreadcrumbFile(String path, String fileName)
    {
        fileName = fileName.replaceAll("/", "_");

        File file = new File(path, fileName);

        try
        {
            FileUtils.createNewFileObject(file.getPath());
            file.createNewFile();
        }
        catch (IOException e)
        {
            Logger.warning(LOGTAG, e.getMessage());
        }
    }

    /**
     * Length in bytes, or 0 when the file is missing or unreadable, so 0 does not tell an empty
     * file apart from an absent one.
     */
    public static long getFileSize(String path, String fileName)
    {
        File file = new File(path, fileName);
        return file.exists() && file.canRead() ? file.length() : 0;
    }

    /**
     * Compares lengths first, where a missing file counts as length 0, then reads both files in 32
     * KB blocks and returns true only when a stream reaches its end with no mismatch found; IO
     * errors are logged and give false.
     */
    public static boolean areFilesEqual(String filePathA, String filePathB)
    {
        final String RTNAME = "FileUtils.areFileSizesEqual";
        // we'll define reasonably large buffers
        final int BUFSIZE = 32 * 1024;
        byte[] bufA = new byte[BUFSIZE];
        byte[] bufB = new byte[BUFSIZE];

        long sizeA = new File(filePathA).length();
        long sizeB = new File(filePathB).length();

        if (sizeA != sizeB)
        {
            Logger.info(RTNAME, "Size mismatch: " + sizeA + " != " + sizeB);
            return false;
        }

        boolean rtVal = false;

        InputStream isA = null;
        InputStream isB = null;

        try
        {
            isA = new FileInputStream(filePathA);
            isB = new FileInputStream(filePathB);

            while (true)
            {
                int countA = isA.read(bufA, 0, BUFSIZE);
                if (countA == -1)
                {
                    rtVal = true;
                    break;
                }

                int countB = isB.read(bufB, 0, BUFSIZE);
                if (countB == -1)
                {
                    rtVal = true;
                    break;
                }

                // Differing read counts end the loop with false even though the total sizes
                // matched.
                if (countA != countB)
                {
                    Logger.info(RTNAME, "File block size mismatch");
                    break;
                }

                if (!Arrays.equals(bufA, bufB))
                {
                    Logger.info(RTNAME, "File content mismatch");
                    break;
                }
            }

        }
        catch (IOException e)
        {
            Logger.warning(RTNAME, e);
        }
        finally
        {
            if (isA != null)
                try
                {
                    isA.close();
                }
                catch (IOException e)
                {
                }
            if (isB != null)
                try
                {
                    isB.close();
                }
                catch (IOException e)
                {
                }
        }
        return rtVal;
    }

    /**
     * Hashes the file through 1024-byte reads; a null path, missing file or any other error is
     * logged and gives null.
     */
    public static String getFileMD5Hash(String filePath)
    {
        FileInputStream fstream = null;
        if (filePath == null)
        {
            Logger.info("FileUtils.getFileMD5Hash", "null path when hashing");
            return null;
        }

        try
        {
            fstream = new FileInputStream(filePath);
            byte[] in = new byte[1024];
            int read = fstream.read(in);

            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            while (read != -1)
            {
                md.update(in, 0, read);
                read = fstream.read(in);
            }
            // Signum 1 keeps the 128-bit digest positive, and "%1$032X" prints it as 32 uppercase
            // hex digits padded with leading zeros, so a digest starting with byte 0x0A still
            // begins "0A".
            BigInteger bigInt = new BigInteger(1, md.digest());
            return String.format("%1$032X", bigInt);
        }
        catch (FileNotFoundException FNFe)
        {
            Logger.warning("FileUtils.getFileMD5Hash", FNFe);
        }
        catch (Exception e)
        {
            Logger.error("FileUtils.getFileMD5Hash", e);
        }
        finally
        {
            if (fstream != null)
                try
                {
                    fstream.close();
                }
                catch (Exception e)
                {
                    Logger.error("FileUtils.getFileMD5Hash", e);
                }
        }
        return null;
    }

    /**
     * Adds the size of the file to be deleted to the reported free space and compares that with
     * the new file's size: 100 bytes free plus a 400-byte old file gives 500, enough for a
     * 450-byte new file but not a 500-byte one, since the test is strict. File.length gives 0 for
     * a missing path, so such a file adds nothing.
     */
    public static boolean willThereBeEnoughSpaceAfterDeletion(IStorageAPI.StorageProperties destinationProperties, String newFilePath, String fileToBeDeletedPath)
    {
        long freeSpaceBeforeDelete = destinationProperties.freeSpaceInBytes;
        long fileToBeDeletedSize = new File(fileToBeDeletedPath).length();
        long freeSpaceAfterDelete = freeSpaceBeforeDelete + fileToBeDeletedSize;
        long newFileSize = new File(newFilePath).length();

        if (freeSpaceAfterDelete > newFileSize)
            return true;
        else
            return false;
    }
}
