/*
 * Checks PasswordPolicyBase's password rules and failed-attempt lockout against a settings store
 * installed fresh for each test. Each test writes rule and lockout values through the Settings
 * enum and only then builds the policy. The attempt count and lockout start are kept in the
 * settings, not in a policy object, so tests that build a new policy for every attempt still see
 * the count grow. Reading an error message clears it, so each message is checked right after the
 * call that failed.
 */
package com.zenlano.business;

import com.zenlano.rsl.business.TestSettings;
import android.app.Application;

import com.zenlano.business.PasswordPolicyBase.LockoutAction;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.interfaces.IResourcesAPI;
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
 * The password rules and the failed-attempt lockout, with the rules kept in the account settings
 * as the login, change-password and unlock screens use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordPolicyBaseTest
{
    /**
     * Store returned by TestSettings.install; raw-key writes such as pwForceChange and LockoutTime
     * go through it.
     */
    private ISettings _settings;

    @Before
    public void setUp() throws Exception
    {
        _settings = TestSettings.install();
        // Resource lookups return the key in square brackets, so a message built from a resource
        // string can be matched by its key, as the forced-change test does with
        // [Password_NonCompliant].
        LibraryResourceString.setResourcesAPI(new IResourcesAPI()
        {
            @Override public int getResourceColor(String resourceName) { return 0; }
            @Override public String getResourceString(String resourceName) { return "[" + resourceName + "]"; }
        });
        // Baseline: every rule at zero, lockout off with 3 attempts, 5 minutes and no wipe, and no
        // forced change, so each test raises only what it checks.
        setRules("0", "0", "0", "0", "0");
        setLockout("N", "3", "5", "N");
        _settings.setValue("pwForceChange", "0", ISettings.SettingType.CONFIGPERACCOUNT);
    }

    /**
     * Arguments are, in order, minimum length, complex, upper case, lower case and numeric, all as
     * the strings the settings store.
     */
    private static void setRules(String minLength, String complex, String upper, String lower, String numeric)
    {
        Settings.CPA_MIN_LENGTH.setValue(minLength);
        Settings.CPA_MIN_COMPLEX.setValue(complex);
        Settings.CPA_MIN_UPPER_ALPHA.setValue(upper);
        Settings.CPA_MIN_LOWER_ALPHA.setValue(lower);
        Settings.CPA_MIN_NUMERIC_CHARS.setValue(numeric);
    }

    /**
     * Also zeroes the attempt count and the lockout start time, so every call starts from no
     * failures and no running lockout.
     */
    private static void setLockout(String enabled, String attempts, String minutes, String wipe)
    {
        Settings.CPA_LOCKOUT.setValue(enabled);
        Settings.CPA_FAILED_ALLOWED.setValue(attempts);
        Settings.CPA_LOCKOUT_DURATION.setValue(minutes);
        Settings.CPA_WIPE_DATA_ON_LOCKOUT.setValue(wipe);
        Settings.CPA_CURRENT_INVALID_ATTEMPTS.setValue("0");
        Settings.CPA_LOCKOUT_EPOCH_TIME.setValue("0");
    }

    @Test
    public void everyBrokenRuleIsListedAndACompliantPasswordPasses()
    {
        // Minimum 8 characters with one upper, one lower and one digit: "abc" is 3 long with no
        // upper case and no digit, so three rules fail, while its lower-case letters meet the
        // fourth.
        setRules("8", "0", "1", "1", "1");
        PasswordPolicyBase policy = new PasswordPolicyBase(_settings, true);

        assertFalse(policy.isPasswordCompliant("abc", true));
        String message = policy.getErrorMessage();
        assertTrue(message, message.contains("at least 8 character(s)"));
        assertTrue(message, message.contains("upper case"));
        assertTrue(message, message.contains("numeric"));
        assertFalse(message, message.contains("lower case"));
        // Reading the message clears it.
        assertEquals("", policy.getErrorMessage());

        // Eight characters, with A as upper case, bcdefg as lower case and 1 as numeric, meet all
        // four rules.
        assertTrue(policy.isPasswordCompliant("Abcdefg1", true));
    }

    @Test
    public void complexCharactersAndTheAllowedCharacterSet()
    {
        // Minimum length 4 and two complex characters: only the 1 in "abcdefg1" counts, giving 1
        // of 2, while "abcdef!1" and "aBcdefg1" each have two.
        setRules("4", "2", "0", "0", "0");
        PasswordPolicyBase policy = new PasswordPolicyBase(_settings, true);

        // Upper case, digits and punctuation are complex; lower case is not.
        assertFalse(policy.isPasswordCompliant("abcdefg1", true));
        assertTrue(policy.getErrorMessage().contains("at least 2 complex character(s)"));
        assertTrue(policy.isPasswordCompliant("abcdef!1", true));
        assertTrue(policy.isPasswordCompliant("aBcdefg1", true));

        // Only printable ASCII without the space is allowed.
        assertFalse(policy.isPasswordCompliant("abc def!1", true));
        assertTrue(policy.getErrorMessage().contains("not allowed"));
        // The é is outside ASCII and fails the same way.
        assertFalse(policy.isPasswordCompliant("abcd\u00e9f!1", true));
    }

    @Test
    public void serverForcedChangeFailsTheLoginCheckButNotTheNewPasswordRules()
    {
        setRules("4", "0", "0", "0", "0");
        // Written by the session when the server asks for a password change.
        _settings.setValue("pwForceChange", "1", ISettings.SettingType.CONFIGPERACCOUNT);
        PasswordPolicyBase policy = new PasswordPolicyBase(_settings, true);

        // With false as the second argument, the forced-change flag fails an otherwise valid
        // password; with true, the same password passes, since only the length rule of 4 applies.
        assertFalse(policy.isPasswordCompliant("goodpass", false));
        assertTrue(policy.getErrorMessage().contains("[Password_NonCompliant]"));
        assertTrue(policy.isPasswordCompliant("goodpass", true));
    }

    @Test
    public void failedAttemptsLockTheAppAcrossPolicyInstancesUntilReset()
    {
        // Lockout on with 3 allowed attempts and 5 minutes, wipe off.
        setLockout("Y", "3", "5", "N");

        // The login screen builds a new policy for every attempt.
        assertEquals(LockoutAction.Nothing, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        assertEquals(LockoutAction.Nothing, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        PasswordPolicyBase third = new PasswordPolicyBase(_settings, true);
        // Two failures are already stored, so 3 - 2 = 1 attempt is left for this fresh policy.
        assertEquals(1, third.getAttemptsLeft());
        // The third failure reaches the limit of 3 and starts the lockout.
        assertEquals(LockoutAction.Lockout, third.logInvalidAttempts());
        assertTrue(third.getErrorMessage().contains("locked out for 5 minutes"));

        PasswordPolicyBase later = new PasswordPolicyBase(_settings, true);
        assertTrue(later.isInLockedMode());
        long minutes = later.getMinutesToUnlock();
        // Either 4 or 5 is accepted, so the check does not hinge on how much of the first minute
        // has passed.
        assertTrue("minutes to unlock: " + minutes, minutes == 4 || minutes == 5);
        // The count starts again after a lockout.
        assertEquals(3, later.getAttemptsLeft());

        // Clearing the lockout time is enough for the next policy built from the same settings to
        // report unlocked.
        later.resetLockoutTime();
        assertFalse(new PasswordPolicyBase(_settings, true).isInLockedMode());
    }

    @Test
    public void aLockoutStaysInForceUntilItsLastSecond()
    {
        setLockout("Y", "3", "1", "N");
        // A one-minute lockout that started two seconds ago still has 58 seconds to run.
        _settings.setValue("LockoutTime", String.valueOf(System.currentTimeMillis() - 2000), ISettings.SettingType.CONFIGPERACCOUNT);

        PasswordPolicyBase policy = new PasswordPolicyBase(_settings, true);
        assertTrue(policy.isInLockedMode());
        // With 58 seconds left, the wait is reported as 1 minute, so a part minute counts as a
        // whole one and the lock is never shown as already over.
        assertEquals(1, policy.getMinutesToUnlock());
    }

    @Test
    public void withWipeOnTheLastChanceIsWarnedThenDataIsWipedInsteadOfLocking()
    {
        // With wipe on, the outcome changes: the second failure, which leaves one attempt, warns
        // instead of doing nothing, and the third wipes the data rather than locking, so no locked
        // mode follows.
        setLockout("Y", "3", "5", "Y");

        assertEquals(LockoutAction.Nothing, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        assertEquals(LockoutAction.WarnLastChanceBeforeWipe, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        assertEquals(LockoutAction.WipeData, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        assertFalse(new PasswordPolicyBase(_settings, true).isInLockedMode());
    }

    @Test
    public void withLockoutOffFailedAttemptsAreNotCounted()
    {
        // Lockout off: four failures against a limit of 2 all return Nothing, and the attempts
        // left stay at 2, so no failure was counted.
        setLockout("N", "2", "5", "Y");
        for (int i = 0; i < 4; i++)
            assertEquals(LockoutAction.Nothing, new PasswordPolicyBase(_settings, true).logInvalidAttempts());
        assertEquals(2, new PasswordPolicyBase(_settings, true).getAttemptsLeft());
    }
}
