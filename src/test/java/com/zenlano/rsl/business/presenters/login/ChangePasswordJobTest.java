package com.zenlano.rsl.business.presenters.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Login menu's Change Password changes the password at the server and on the device: the old
 *  one no longer opens the app, the new one does, and the server takes it at the next sync. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest
{
    @Test
    public void theNewPasswordReplacesTheOldOneOnTheDeviceAndAtTheServer() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            host.steps(AppHost.NEW_ACCOUNT);
            // The current password must be entered along with a matching new password and
            // confirmation.
            host.steps("menu Change Password", "type changepassword_Password Passw0rd!",
                    "type changepassword_NewPassword Newpass12", "type changepassword_ConfirmPassword Newpass12", "press Save");
            assertTrue(host.screen(), host.screen().contains("Your password has been changed."));
            host.steps("answer Dismiss", "type login_Password Passw0rd!", "press Login");
            // The device no longer accepts the old password.
            assertTrue(host.screen(), host.screen().contains("toast: The password is incorrect."));
            // "wait 8" gives the sync time to finish; a successful sync shows the server accepts
            // the new password.
            host.steps("type login_Password Newpass12", "press Login", "answer Dismiss", "row Synchronize", "answer Yes", "wait 8");
            assertTrue(host.screen(), host.screen().contains("Sync successful."));
        }
    }
}
