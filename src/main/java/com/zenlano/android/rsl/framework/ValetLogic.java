package com.zenlano.android.rsl.framework;

import android.content.Intent;
import android.net.Uri;

/**
 * Logic for linking this app with the valet app.
 */
public final class ValetLogic
{
    public static final boolean VALET = true;

    private ValetLogic()
    {

    }

    /**
     * Builds the intent that prompts installation of a package archive
     * @param installPath uri of the apk file to install
     * @return intent used to start the install activity
     */
    public static Intent generateInstallIntent(Uri installPath)
    {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        // Read permission is granted so the installer can open the APK content URI.
        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // CLEAR_TASK only takes effect together with NEW_TASK, so the installer starts in a fresh
        // task.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        promptInstall.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
        promptInstall.setDataAndType(installPath, "application/vnd.android.package-archive");
        return promptInstall;
    }
}
