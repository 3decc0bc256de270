package com.zenlano.android.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlano.android.ui.controls.R;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IAppPermissionsResultCallback;
import com.zenlano.interfaces.constants.AppPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>AppPermissionsUtilities</code> class provides the "heavy lifting" for requesting run-time permissions
 * (ultimately for the underlying Android system to display and process) for AppPermission enumerations, including
 * showing a rationale to the user and opening the app's settings page.
 */
public final class AppPermissionsUtilities
{
    // region public methods
    /**
     * Iterates a list of AppPermission objects and makes a permission check to determine if it has been granted. If all permissions are already
     * granted, the callback receives a true result. If not, it determines if it should show rationale. If any rationale is required it presents
     * a dialog box detailing the rationale; dismissing it reports false to the callback.
     * Otherwise it requests that the permissions get granted using ActivityCompat.requestPermissions.
     * */
    public static void requestPermission(final Activity activity,
                                         final Integer requestCode,
                                         final List<AppPermission> appPermissions,
                                         final IAppPermissionsResultCallback callback
                                         )
    {
        // Throws on any AppPermission outside the five mapped ones, before any check is made or
        // the callback is invoked.
        List<String> allPermissions = getPermissionStrings(appPermissions);
        // first make sure all permissions are checked...
        if (hasPermission(activity, allPermissions))
        {
            // The callback only fires synchronously here and on dismissal; when requestPermissions
            // runs, the result arrives through the activity's permission-result handling with
            // requestCode, not through this callback.
            callback.onPermissionResult(true);
        }
        else
        {
            // Rationale is built only from permissions the system flags for rationale, but the
            // request that follows always asks for every permission in the list, granted or not.
            String rationale = getAppPermissionsRationale(getAppPermissionsNeedingRationale(activity, allPermissions));
            // An empty string means no permission needs rationale, so the system dialog is
            // requested directly with no app dialog first.
            if (Utilities.isNullOrEmpty(rationale))
                ActivityCompat.requestPermissions(activity, allPermissions.toArray(new String[0]), requestCode);
            else
                providePermissionRationale(activity, requestCode, allPermissions, rationale, callback);
        }
    }



    public static void openAppPermissions(final Context context)
    {
        // The "package" URI scheme targets this app's own details page in system settings.
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK is needed because the context may not be an Activity; startActivity from a
        // plain Context fails without it.
        appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Some devices may have no activity handling this intent; starting it unchecked would
        // throw, so the user gets a toast and the failure is logged.
        if (appSettings.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(appSettings);
        else
        {
            Toast.makeText(context, LibraryResourceString.AppPermissions_UnableToOpenSettings.toString(), Toast.LENGTH_LONG).show();
            Logger.error(AppPermissionsUtilities.class.getSimpleName(), LibraryResourceString.AppPermissions_UnableToOpenSettings.toString());
        }
    }

    // endregion

    // region private methods
    private static List<String> getPermissionStrings(final List<AppPermission> appPermissions)
    {
        // Output keeps the input order and keeps duplicates; an empty input yields an empty list,
        // which hasPermission then reports as granted.
        List<String> permissionStrings = new ArrayList<>();
        for (AppPermission perm : appPermissions)
        {
            switch (perm)
            {
                case READ_PHONE_STATE:
                    permissionStrings.add(Manifest.permission.READ_PHONE_STATE);
                    break;
                case ACCESS_FINE_LOCATION:
                    permissionStrings.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case CAMERA:
                    permissionStrings.add(Manifest.permission.CAMERA);
                    break;
                case READ_CALENDAR:
                    permissionStrings.add(Manifest.permission.READ_CALENDAR);
                    break;
                case WRITE_CALENDAR:
                    permissionStrings.add(Manifest.permission.WRITE_CALENDAR);
                    break;
                default:
                    // New AppPermission values must be added here and in
                    // getAppPermissionRationale, or this throws at request time.
                    throw new RuntimeException(String.format("AppPermissionUtilities: %s - Unsupported Permission!", perm.name()));
            }
        }

        return permissionStrings;
    }



    // this is called to see if all app permissions are granted. All must be granted to force a true result...
    private static boolean hasPermission(final Context context, final List<String> requiredPermissions)
    {
        for (String perm : requiredPermissions)
        {
            // Stops at the first denied permission, so one denial makes the whole set false.
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }



    /*
    determines which app permissions need rationale, as reported by ActivityCompat.shouldShowRequestPermissionRationale
     */
    private static List<String> getAppPermissionsNeedingRationale(final Activity activity, final List<String> permissions)
    {
        List<String> permissionsNeedingRationale = new ArrayList<>();
        for (String perm : permissions)
        {
            // This is false both before the first request and after the user chose not to be asked
            // again, so such permissions add no rationale text.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
                permissionsNeedingRationale.add(perm);
        }

        return permissionsNeedingRationale;
    }



    /*
    Concatenates multiple rationale lines (built in getAppPermissionRationale) into a single HTML list
    for display to the user. It checks to make sure the rationale has not already been added to avoid duplicates.
     */
    private static String getAppPermissionsRationale(final List<String> permissions)
    {
        StringBuilder allRationales = new StringBuilder();
        for (String perm : permissions)
        {
            String rational = getAppPermissionRationale(perm);
            // Both calendar permissions share one rationale string; this containment check keeps
            // it from appearing twice when both need rationale. It is a substring test, so a
            // rationale contained inside an earlier one is also skipped.
            if (!allRationales.toString().contains(rational))
            {
                // Each entry is wrapped as an HTML list item so the dialog message renders one
                // line per rationale.
                allRationales.append("<li>");
                allRationales.append(rational);
                allRationales.append("</li>");
            }
        }

        return allRationales.toString();
    }



    /*
    Returns an individual rationale string for display based on a specific permission.
     */
    private static String getAppPermissionRationale(final String perm)
    {
        switch (perm)
        {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return LibraryResourceString.AppPermissions_AccessFineLocation_Rationale.toString();
            case Manifest.permission.READ_PHONE_STATE:
                return LibraryResourceString.AppPermissions_ReadPhoneState_Rationale.toString();
            case Manifest.permission.CAMERA:
                return LibraryResourceString.AppPermissions_Camera_Rationale.toString();
            case Manifest.permission.READ_CALENDAR:
                return LibraryResourceString.AppPermissions_Calendar_Rationale.toString();
            case Manifest.permission.WRITE_CALENDAR:
                // Shares the READ_CALENDAR text on purpose so the duplicate check can merge them.
                return LibraryResourceString.AppPermissions_Calendar_Rationale.toString();
            default:
                throw new RuntimeException(String.format("AppPermissionUtilities: %s - Unsupported Permission!", perm));
        }
    }



    /*
    * Shows the app specific rationale and requests the permissions if the user accepts. The "rationale"
    * parameter is a concatenated listing of the rationale for each permission.
    * */
    private static void providePermissionRationale(final Activity activity,
                                                   final int requestCode,
                                                   final List<String> permissionStrings,
                                                   final String rationale,
                                                   final IAppPermissionsResultCallback callback)
    {
        // The body text is prepended to the list items and the combined string parsed as HTML.
        String allowPermissions = activity.getString(R.string.AppPermissionsBody);

        new AlertDialog.Builder(activity, R.style.AlertPermissionDialog)
                .setTitle(activity.getResources().getString(R.string.AppPermissionsNeeded))
                .setMessage(AppPermissionsUtilities.getHtmlFromString(allowPermissions + rationale))
                .setPositiveButton(activity.getString(R.string.AppPermissions), (dialogInterface, i) ->
                ActivityCompat.requestPermissions(activity, permissionStrings.toArray(new String[0]), requestCode))
                .setNegativeButton(activity.getString(R.string.dismiss), (dialogInterface, i) -> callback.onPermissionResult(false))
                .show();
    }



    /*
    * Converts HTML to presentable text.
    * */
    private static Spanned getHtmlFromString(String html)
    {
        // The two-argument fromHtml exists only from API 24; older versions use the
        // single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
    //endregion
}
