package com.zenlano.android.rsl.views;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.rsl.framework.RslBaseView;

/**
 * View for the screens that come before a session (login, registration, password reset and the
 * login's account and password changes). The inactivity lock guards a session, so these screens
 * are never locked: a lock that fell due while one was shown is dropped, and none is shown over
 * them.
 */
public class NonLockingView extends RslBaseView
{
    @Override
    public void onResume()
    {
        final BaseApplication application = (BaseApplication) getApplication();
        // Cleared before super.onResume so that no lock is shown over this screen.
        application.setLocked(false);
        super.onResume();
        // Done after super.onResume, so this screen's no-lock setting is the last one made on
        // resume.
        application.canLock(false);
    }

    @Override
    public void onPause()
    {
        // A lock that falls due while this screen is paused is dropped as well.
        super.onPause();
        ((BaseApplication) getApplication()).setLocked(false);
    }
}
