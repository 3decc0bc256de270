/*
 * Installs test settings and fills the per-account password settings with strict values. It then
 * copies the environment's rules over them and checks, through a new PasswordPolicyRSL, that
 * length and lockout follow the environment instead. setUp runs before each test, so every run
 * starts from freshly installed settings with forced change off.
 */
package com.zenlano.rsl.business.presenters.login;

import com.zenlano.rsl.business.TestSettings;
import android.app.Application;

import com.zenlano.business.PasswordPolicyBase.LockoutAction;
import com.zenlano.interfaces.ISettings;
import com.zenlano.rsl.business.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The environment's password rules are copied into the account rules whenever the settings load,
 * with lockout and wipe switched off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordPolicyRSLTest
{
    /**
     * Settings handle shared by setUp and the test; the policy under test reads from it.
     */
    private ISettings _settings;

    @Before
    public void setUp() throws Exception
    {
        _settings = TestSettings.install();
        _settings.setValue("pwForceChange", "0", ISettings.SettingType.CONFIGPERACCOUNT);
    }

    @Test
    public void environmentRulesReplaceTheAccountRulesAndLockoutIsSwitchedOff()
    {
        // These values would reject a short password and lock after 1 failure. They are set only
        // to show that the environment call overwrites them.
        Settings.CPA_MIN_LENGTH.setValue("12");
        Settings.CPA_MIN_NUMERIC_CHARS.setValue("3");
        Settings.CPA_LOCKOUT.setValue("Y");
        Settings.CPA_WIPE_DATA_ON_LOCKOUT.setValue("Y");
        Settings.CPA_FAILED_ALLOWED.setValue("1");
        Settings.CPA_CURRENT_INVALID_ATTEMPTS.setValue("0");

        // No database is open, so the environment gives its defaults: at least 4 characters.
        PasswordPolicyRSL.setUserPasswordPolicySettingsByRSLEnvironment();

        // The policy is built after the copy, so it sees the replaced values.
        PasswordPolicyRSL policy = new PasswordPolicyRSL(_settings);
        // With the default minimum of 4, three characters fail and four pass, although the account
        // asked for 12 characters and 3 digits.
        assertFalse(policy.isPasswordCompliant("abc", false));
        assertTrue(policy.isPasswordCompliant("abcd", false));

        // Three failures go past the 1 failure the account allowed, yet each returns Nothing and
        // locked mode stays off.
        for (int i = 0; i < 3; i++)
            assertEquals(LockoutAction.Nothing, policy.logInvalidAttempts());
        assertFalse(policy.isInLockedMode());
    }
}
