/*
 * Checks values read and written through the Settings enum against a fresh settings store with no
 * database behind it. Writes through the enum and raw-key reads through ISettings reach the same
 * stored values, and setting null restores a default. Database and environment settings give their
 * defaults, and environment ones refuse writes. It also covers case-insensitive lookup by name,
 * listeners notified on reload, and the valet cache values that are set and cleared as a group.
 */
package com.zenlano.rsl.business;

import android.app.Application;

import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISettings.SettingType;
import com.zenlano.interfaces.ISettingsChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.InvalidParameterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The settings the app reads and writes through the Settings enum, before login (no database).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest
{
    private ISettings _settings;

    @Before
    public void setUp() throws Exception
    {
        // Installs the store that the enum reads and writes, so each test starts from defaults.
        _settings = TestSettings.install();
    }

    @Test
    public void configValuesAreStoredUnderTheirKeysAndClearedBackToDefaults()
    {
        Settings.USERNAME.setValue("jdoe");
        Settings.ACCOUNT_ID.setValue("42");
        Settings.AUTOLOGFILEUPLOAD_ENABLE.setValue("N");

        assertEquals("jdoe", Settings.USERNAME.getValue());
        // The stored text "42" is parsed to an int, and "N" reads as false.
        assertEquals(42, Settings.ACCOUNT_ID.getValueAsInt());
        assertFalse(Settings.AUTOLOGFILEUPLOAD_ENABLE.getValueAsBoolean());
        // Readers that use the raw key, such as the unlock screen, see the same values.
        assertEquals("jdoe", _settings.getValue("username", SettingType.CONFIG));
        assertEquals("42", _settings.getValue("accountID", SettingType.CONFIG));
        // The password rules are written as CONFIG and read back per account: one store.
        Settings.CPA_MIN_LENGTH.setValue("9");
        // Written through the enum, the minimum length can be read under its raw key as a
        // per-account setting.
        assertEquals(9, _settings.getValueAsInt("MinimumCharacterRequirements", SettingType.CONFIGPERACCOUNT));

        Settings.AUTOLOGFILEUPLOAD_ENABLE.setValue(null);
        Settings.USERNAME.setValue(null);
        // Clearing to null brings the upload switch back to its default of true, while the
        // username has no default and reads null.
        assertTrue(Settings.AUTOLOGFILEUPLOAD_ENABLE.getValueAsBoolean());
        assertNull(Settings.USERNAME.getValue());
    }

    @Test
    public void beforeLoginDatabaseAndEnvironmentSettingsGiveTheirDefaultsAndEnvironmentIsReadOnly()
    {
        // Login refuses to open until a renew has succeeded, so a fresh install reads "Y".
        assertTrue(Settings.DB_RENEWFAILURE.getValueAsBoolean());
        assertEquals("GMT-5", Settings.DB_TIME_ZONE.getValue());
        assertEquals(90, Settings.GPSTIMEOUT.getValueAsInt());
        assertEquals(4, Settings.USR_PWD_MIN_LENGTH.getValueAsInt());
        assertTrue(Settings.ENABLE_RSL_GPS.getValueAsBoolean());

        // Environment settings throw on write and keep their value of 90.
        assertThrows(InvalidParameterException.class, () -> Settings.GPSTIMEOUT.setValue("5"));
        assertEquals(90, Settings.GPSTIMEOUT.getValueAsInt());
    }

    @Test
    public void lookupByNameIgnoresCase()
    {
        // The dashboard results pick their service lines this way.
        assertSame(Settings.HOMEHEALTHACTIVE, Settings.getSetting("homehealthactive"));
        assertTrue(Settings.getSetting("HOMEHEALTHACTIVE").getValueAsBoolean());
        assertFalse(Settings.getSetting("HOSPICEACTIVE").getValueAsBoolean());
        assertNull(Settings.getSetting("NoSuchSetting"));
    }

    @Test
    public void reloadNotifiesListenersAfterTheStoreHasReloaded()
    {
        final String[] seen = new String[1];
        // The listener reads a value inside the callback, so seeing GMT-5 shows the store had
        // reloaded before listeners ran.
        ISettingsChangedListener listener = () -> seen[0] = Settings.DB_TIME_ZONE.getValue();
        Settings.addListener(listener);
        try
        {
            Settings.reloadSettings();
        }
        finally
        {
            // Removed directly from the static listener list so it does not stay registered for
            // later tests.
            Settings._changeListeners.remove(listener);
        }
        assertEquals("GMT-5", seen[0]);
    }

    @Test
    public void valetCacheIsWrittenTogetherAndClearedTogether()
    {
        Settings.SetValetCacheInformation("srv1", "jdoe", true);
        assertEquals("srv1", Settings.VALET_SERVERCODE.getValue());
        assertEquals("jdoe", Settings.VALET_USERNAME.getValue());
        assertTrue(Settings.VALET_SHOWREGISTERUSER.getValueAsBoolean());

        // A missing server code is refused before anything is written.
        assertThrows(IllegalArgumentException.class, () -> Settings.SetValetCacheInformation("", "other", false));
        assertEquals("jdoe", Settings.VALET_USERNAME.getValue());

        // Clearing empties both strings and turns the register-user flag back to false.
        Settings.ClearValetCacheInformation();
        assertNull(Settings.VALET_SERVERCODE.getValue());
        assertNull(Settings.VALET_USERNAME.getValue());
        assertFalse(Settings.VALET_SHOWREGISTERUSER.getValueAsBoolean());
    }
}
