package com.zenlano.rsl.business;

import com.zenlano.android.rsl.framework.RslSettings;
import com.zenlano.interfaces.ISettings;
import com.zenlano.rsl.interfaces.IRSLApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/** For the settings and password policy tests. */
public final class TestSettings
{
    private TestSettings()
    {
    }

    /**
     * Points BusinessApplication at an application that has the app's own RslSettings and no open
     * database, as before login, and returns the ISettings the Settings enum uses. The enum binds
     * to the application's settings when first used, so later tests in the same sandbox share that
     * binding; the application installed here hands out that same object, with its cache cleared.
     */
    public static ISettings install() throws Exception
    {
        // A one-slot array, so the handler can return an object that is assigned after the proxy
        // is built.
        final ISettings[] settings = new ISettings[1];
        IRSLApplication app = (IRSLApplication) Proxy.newProxyInstance(IRSLApplication.class.getClassLoader(),
                new Class<?>[] { IRSLApplication.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "getSettings": return settings[0];
                        // Identity equality and hash, because the default branch would answer 0
                        // and false, leaving the proxy unequal to itself.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default:
                            // getDatabase answers null: no user has logged in
                            Class<?> type = method.getReturnType();
                            // Primitive returns need a value, since a null here would make the
                            // proxy call throw NullPointerException.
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
        // Reading SERVER_CODE binds the enum if it is not yet bound; the proxy then hands out
        // whichever object it holds, possibly one from an earlier test.
        settings[0] = (ISettings) bound.get(Settings.SERVER_CODE);
        settings[0].reloadSettings();
        return settings[0];
    }
}
