package com.zenlano.core.cleanup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import rslstart.AppHost;

/** At its start the app moves database backups an older release left in an RSL folder of the SD card
 *  into the app's own HCHB/RSL folder. (The app is created only when launched, as a process start is.) */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StorageCleanupJobTest
{
    @Test
    public void movesAnOldReleasesBackupIntoTheAppsFolderAtStart() throws Exception
    {
        // Storage must read as mounted for the old backup to be written to it below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File left = new File(root, "Documents/RSL/DEMO_1001.db3");
        left.getParentFile().mkdirs();
        byte[] backup = "an old backup".getBytes(StandardCharsets.US_ASCII);
        Files.write(left.toPath(), backup);
        // Launching creates the app, and that runs the cleanup, so the old file has to exist
        // before this line.
        try (AppHost host = AppHost.launch(false))
        {
            File moved = new File(root, "HCHB/RSL/DEMO_1001.db3");
            // The backup is moved, not copied. The old file is gone, and the new one keeps the
            // name and every byte.
            assertFalse(left.exists());
            assertTrue(moved.exists());
            assertArrayEquals(backup, Files.readAllBytes(moved.toPath()));
        }
    }
}
