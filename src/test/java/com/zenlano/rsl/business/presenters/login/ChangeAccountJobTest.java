package com.zenlano.rsl.business.presenters.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** The Login menu's Change Account registers the same user with a new password, or another account
 *  of the server, on this device and deletes the local data; the login screen then is the new account's. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountJobTest
{
    @Test
    public void registersTheSameUserWithANewPasswordThenTheOtherAccountAndDeletesTheLocalData() throws Exception
    {
        // launch (not launchOnDashboard) starts on the account screen, so NEW_ACCOUNT registers
        // account 1001 first.
        try (AppHost host = AppHost.launch(false))
        {
            host.steps(AppHost.NEW_ACCOUNT);
            // the same user again, with a new password: the old one no longer logs in
            host.steps("menu Change Account", "type server DEMO", "type accountID 1001", "type setupCode RSL-7305",
                    "type password1 Newpass22", "type password2 Newpass22", "press validate");
            assertTrue(host.screen(), host.screen().contains("Registration successful."));
            host.steps("answer Dismiss", "type login_Password Passw0rd!", "press Login");
            // The password set by NEW_ACCOUNT is refused once the same user has registered with a
            // new one.
            assertTrue(host.screen(), host.screen().contains("toast: The password is incorrect."));
            host.steps("menu Change Account", "type server DEMO", "type accountID 1002", "type setupCode RSL-6390",
                    "type password1 Morgan22", "type password2 Morgan22", "press validate");
            assertTrue(host.screen(), host.screen().contains("Registration successful."));
            // Switching to account 1002 deletes the local database, and a toast reports it.
            assertTrue(host.screen(), host.screen().contains("toast: The local database was deleted."));
            host.step("answer Dismiss");
            // The login screen now names the new account.
            assertTrue(host.screen(), host.screen().contains("login_AccountID [AppCompatTextView] 1002"));
            host.steps("type login_Password Morgan22", "press Login");
            // With the local data gone, login sends the user to the Maintenance menu, as for a
            // database not yet synced.
            assertTrue(host.screen(), host.screen().contains("The Maintenance menu will open"));
        }
    }
}
