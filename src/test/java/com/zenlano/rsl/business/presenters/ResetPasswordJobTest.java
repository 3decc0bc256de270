package com.zenlano.rsl.business.presenters;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Login menu's Reset Password sets a new password with a setup code from the agency; the
 *  device and the server then take the new password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordJobTest
{
    @Test
    public void aSetupCodeSetsANewPasswordOnTheDeviceAndAtTheServer() throws Exception
    {
        // Starts at login rather than on the Dashboard, since Reset Password is on the Login menu.
        try (AppHost host = AppHost.launch(false))
        {
            host.steps(AppHost.NEW_ACCOUNT);
            host.steps("menu Reset Password", "type setup_code RSL-7305", "type changepassword_NewPassword Reset123",
                    "type changepassword_ConfirmPassword Reset123", "press Reset");
            assertTrue(host.screen(), host.screen().contains("Your password has been reset."));
            // After the reset, the old password must fail on the device.
            host.steps("answer Dismiss", "type login_Password Passw0rd!", "press Login");
            assertTrue(host.screen(), host.screen().contains("toast: The password is incorrect."));
            // A sync after logging in with the new password shows that the server takes it too.
            host.steps("type login_Password Reset123", "press Login", "answer Dismiss", "row Synchronize", "answer Yes", "wait 8");
            assertTrue(host.screen(), host.screen().contains("Sync successful."));
        }
    }
}
