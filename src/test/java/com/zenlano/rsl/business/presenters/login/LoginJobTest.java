package com.zenlano.rsl.business.presenters.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rslstart.AppHost;

/** Log in with the account's password, checked on the device; a database not yet synced sends the
 *  user to the Maintenance menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest
{
    @Test
    public void refusesAnEmptyOrWrongPasswordAndAcceptsTheAccountsOne() throws Exception
    {
        try (AppHost host = AppHost.launch(false))
        {
            host.steps(AppHost.NEW_ACCOUNT);
            // An empty password is refused before any comparison, with its own message.
            host.step("press Login");
            assertTrue(host.screen(), host.screen().contains("toast: Please enter your password."));
            host.steps("type login_Password Wrong-1", "press Login");
            // A wrong password gets a different message from an empty one.
            assertTrue(host.screen(), host.screen().contains("toast: The password is incorrect."));
            host.steps("type login_Password Passw0rd!", "press Login");
            assertTrue(host.screen(), host.screen().contains("The Maintenance menu will open"));
        }
    }
}
