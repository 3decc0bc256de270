/*
 * Adapts the shared password policy for this application. Both constructors pass the base class
 * whether a stored key exists. A static helper copies the USR_PWD_* settings into the matching
 * CPA_* settings.
 */
package com.zenlano.rsl.business.presenters.login;

import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.core.KeyStorage;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.IViewType;
import com.zenlano.rsl.business.Settings;

public class PasswordPolicyRSL extends PasswordPolicyBase
{
    public PasswordPolicyRSL(ISettings userSettings)
    {
        super(userSettings, KeyStorage.doesKeyExists());
    }

    public PasswordPolicyRSL(ISettings userSettings, IBaseView view, IViewType lockoutRedirect, IBasePresenter presenter)
    {
        super(userSettings, view, lockoutRedirect, presenter, KeyStorage.doesKeyExists());
    }

    /**
     * Each value is read as an int and stored back as its decimal text. Lockout and
     * wipe-on-lockout are set to N whatever the source settings hold.
     */
    public static void setUserPasswordPolicySettingsByRSLEnvironment()
    {
        int num = Settings.USR_PWD_MIN_LENGTH.getValueAsInt();
        Settings.CPA_MIN_LENGTH.setValue(String.valueOf(num));

        num = Settings.USR_PWD_MIN_COMPLEX.getValueAsInt();
        Settings.CPA_MIN_COMPLEX.setValue(String.valueOf(num));

        num = Settings.USR_PWD_UPPER_ALPHA_CHARS.getValueAsInt();
        Settings.CPA_MIN_UPPER_ALPHA.setValue(String.valueOf(num));

        num = Settings.USR_PWD_LOWER_ALPHA_CHARS.getValueAsInt();
        Settings.CPA_MIN_LOWER_ALPHA.setValue(String.valueOf(num));

        num = Settings.USR_PWD_NUMERIC_CHARS.getValueAsInt();
        Settings.CPA_MIN_NUMERIC_CHARS.setValue(String.valueOf(num));

        num = Settings.USR_PWD_FAILED_ALLOWED.getValueAsInt();
        Settings.CPA_FAILED_ALLOWED.setValue(String.valueOf(num));
        
        num = Settings.USR_PWD_LOCKOUT_DURATION.getValueAsInt();
        Settings.CPA_LOCKOUT_DURATION.setValue(String.valueOf(num));

        Settings.CPA_LOCKOUT.setValue("N");
        Settings.CPA_WIPE_DATA_ON_LOCKOUT.setValue("N");
    }
}
