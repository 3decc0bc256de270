package com.zenlano.rsl.business.presenters.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** A new user registers the device and the user on the account screen with the server's setup code,
 *  and registers again from the Login menu with another setup code and a new password. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest
{
    @Test
    public void refusesAWrongSetupCodeRegistersWithTheRightOneAndAgainWithANewPassword() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            // The setup code RSL-0000 is refused, and the user stays on the account screen.
            host.steps("type server DEMO", "type accountID 1001", "type password1 Passw0rd!",
                    "type password2 Passw0rd!", "type setupCode RSL-0000", "press validate");
            assertTrue(host.screen(), host.screen().contains("The username or setup code is not valid."));
            // After the refusal the other fields keep their values, so only the setup code is
            // typed again.
            host.steps("answer Dismiss", "type setupCode RSL-4821", "press validate");
            assertTrue(host.screen(), host.screen().contains("Registration successful."));
            host.step("answer Dismiss");
            // After registration, the login screen shows the registered account.
            assertTrue(host.screen(), host.screen().contains("login_AccountID [AppCompatTextView] 1001"));
            // registering again with the second setup code and a new password replaces the old one
            host.steps("menu Register", "type registration_code RSL-7305", "type changepassword_NewPassword Newpass22",
                    "type changepassword_ConfirmPassword Newpass22", "press Register");
            // The Login menu's Register takes a new setup code and sets the new password in the
            // same step.
            assertTrue(host.screen(), host.screen().contains("Registration Complete"));
            host.steps("answer Dismiss", "type login_Password Passw0rd!", "press Login");
            // The first password stops working once the second registration replaces it.
            assertTrue(host.screen(), host.screen().contains("toast: The password is incorrect."));
            host.steps("type login_Password Newpass22", "press Login", "answer Dismiss", "row Synchronize", "answer Yes");
            host.awaitSync();
            // The sync succeeding shows the server accepts the password from the second
            // registration.
            assertTrue(host.screen(), host.screen().contains("Sync successful."));
        }
    }
}
