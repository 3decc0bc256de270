package com.zenlano.rsl.business.presenters.login;

import android.app.Application;

import com.zenlano.android.rsl.framework.RslSettings;
import com.zenlano.business.PasswordPolicyBase.LockoutAction;
import com.zenlano.interfaces.ISettings;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.interfaces.IRSLApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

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
    private ISettings _settings;

    @Before
    public void setUp() throws Exception
    {
        _settings = installSettings();
        _settings.setValue("pwForceChange", "0", ISettings.SettingType.CONFIGPERACCOUNT);
    }

    @Test
    public void environmentRulesReplaceTheAccountRulesAndLockoutIsSwitchedOff()
    {
        Settings.CPA_MIN_LENGTH.setValue("12");
        Settings.CPA_MIN_NUMERIC_CHARS.setValue("3");
        Settings.CPA_LOCKOUT.setValue("Y");
        Settings.CPA_WIPE_DATA_ON_LOCKOUT.setValue("Y");
        Settings.CPA_FAILED_ALLOWED.setValue("1");
        Settings.CPA_CURRENT_INVALID_ATTEMPTS.setValue("0");

        // No database is open, so the environment gives its defaults: at least 4 characters.
        PasswordPolicyRSL.setUserPasswordPolicySettingsByRSLEnvironment();

        PasswordPolicyRSL policy = new PasswordPolicyRSL(_settings);
        assertFalse(policy.isPasswordCompliant("abc", false));
        assertTrue(policy.isPasswordCompliant("abcd", false));

        for (int i = 0; i < 3; i++)
            assertEquals(LockoutAction.Nothing, policy.logInvalidAttempts());
        assertFalse(policy.isInLockedMode());
    }

    /**
     * Points BusinessApplication at an application that has the app's own RslSettings and no open
     * database, as before login, and returns the ISettings the Settings enum uses. The enum binds
     * to the application's settings when first used, so later tests in the same sandbox share that
     * binding; the application installed here hands out that same object, with its cache cleared.
     */
    private static ISettings installSettings() throws Exception
    {
        final ISettings[] settings = new ISettings[1];
        IRSLApplication app = (IRSLApplication) Proxy.newProxyInstance(IRSLApplication.class.getClassLoader(),
                new Class<?>[] { IRSLApplication.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "getSettings": return settings[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default:
                            // getDatabase answers null: no user has logged in
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                                    : type == long.class ? (Object) 0L : null;
                    }
                });
        RslSettings fresh = new RslSettings(RuntimeEnvironment.getApplication());
        fresh.setSharedConfig("RSL_Config_Settings");
        settings[0] = fresh;
        BusinessApplication.setApplication(app);

        Field bound = Settings.class.getDeclaredField("_settings");
        bound.setAccessible(true);
        settings[0] = (ISettings) bound.get(Settings.SERVER_CODE);
        settings[0].reloadSettings();
        return settings[0];
    }
}
