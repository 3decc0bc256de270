/*
 * A minimal App starts the business thread when constructed, and TestView is a BaseView with no
 * layout that is launched the way ViewFactory launches views: the presenter is registered in
 * PresenterEngine and its hash code is put in the intent. The first test posts a blocking question
 * to the business thread and answers it on the UI thread. It checks that the business thread waits
 * for the answer and that the ThreadLock payload is cleared afterwards. The second test routes a
 * chosen options-menu item to the presenter and checks that the presenter handles it on the thread
 * named "Business Thread". Both tests poll with deadlines, because the business thread and the UI
 * thread run independently.
 */
package com.zenlano.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.business.BasePresenter;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHCHBBroadcastReceiverHandler;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.interfaces.IViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The hand-over between a view on the UI thread and its presenter on the business thread
 * (BaseView.ThreadLock and the options menu).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseViewHandOverTest.App.class)
public class BaseViewHandOverTest
{
    /**
     * The item ids MenuPresenter registers and the test looks up in the menu.
     */
    private static final int MENU_SAVE = 7;
    private static final int MENU_DISCARD = 8;

    /**
     * A presenter on the business thread asks a question through a blocking dialog: the business
     * thread stays blocked while the dialog is up, and the answer picked on the UI thread is what
     * the presenter gets back.
     */
    @Test
    public void blockingDialogHoldsBusinessThreadUntilAnsweredOnUIThread() throws Exception
    {
        final TestView view = TestView.start(new BasePresenter() { });

        // The starting value -100 cannot be mistaken for any of the three valid indexes, 0 to 2.
        final AtomicInteger answer = new AtomicInteger(-100);
        final CountDownLatch answered = new CountDownLatch(1);
        // The question runs on the business thread, so showContextMenu blocks that thread instead
        // of the test thread, which must stay free to drain the UI queue.
        BaseView.ThreadLock.postToBusiness(new Runnable()
        {
            @Override
            public void run()
            {
                answer.set(view.showContextMenu("Pick one", new String[] { "first", "second", "third" }));
                answered.countDown();
            }
        });

        // The wait runs the UI thread's queue, which is where the dialog requested from the
        // business thread gets shown.
        final AlertDialog dialog = waitForDialog();
        // The dialog is showing, so its runnable has run, yet the business thread still waits
        assertFalse(answered.await(200, TimeUnit.MILLISECONDS));

        // Picks position 2, "third", so the expected answer is 2.
        dialog.getListView().performItemClick(null, 2, 2);

        // The click releases the business thread, which then stores the answer and counts the
        // latch down.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(2, answer.get());
        // After the hand-over the ThreadLock holds no payload.
        assertNull(BaseView.ThreadLock.getPayload());
    }

    /** Sets up a menu the way presenters do, and records the items chosen from it. */
    private static class MenuPresenter extends BasePresenter
    {
        /**
         * A synchronized list, because items are added on the business thread and read on the test
         * thread.
         */
        final List<Integer> chosenItems = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * Volatile, so the name written on the business thread is visible to the test thread.
         */
        volatile String choosingThread;
        /**
         * Counted down once the first item has been recorded; the test awaits it before reading
         * the list and the thread name.
         */
        final CountDownLatch chosen = new CountDownLatch(1);

        @Override
        public void onMenuSetup()
        {
            _view.setupMenuItem(0, MENU_SAVE, 1, "Save", -1);
            _view.setupMenuItem(0, MENU_DISCARD, 2, "Discard", -1);
        }

        @Override
        public boolean onOptionsItemSelected(final int itemId)
        {
            // Both values are written before the latch counts down, so once await returns the test
            // is guaranteed to see them.
            chosenItems.add(itemId);
            choosingThread = Thread.currentThread().getName();
            chosen.countDown();
            // True tells the caller the item was handled.
            return true;
        }
    }

    @Test
    public void chosenMenuItemGoesToPresenterOnBusinessThread() throws Exception
    {
        final MenuPresenter presenter = new MenuPresenter();
        final TestView view = TestView.start(presenter);

        final RoboMenu menu = new RoboMenu(view);
        // Building the menu has the presenter's onMenuSetup add its items, which is why Save can
        // be found below.
        assertTrue(view.onCreateOptionsMenu(menu));
        final MenuItem save = menu.findItem(MENU_SAVE);
        assertEquals("Save", save.getTitle().toString());

        // This returns true at once for an item the presenter set up. The presenter's handler runs
        // later on the business thread, hence the await that follows.
        assertTrue(view.onOptionsItemSelected(save));
        assertTrue(presenter.chosen.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(MENU_SAVE), presenter.chosenItems);
        // "Business Thread" is the name of the thread that ran the presenter's handler.
        assertEquals("Business Thread", presenter.choosingThread);

        // An item the presenter did not set up is left to the activity
        assertFalse(view.onOptionsItemSelected(new RoboMenuItem(99)));
        // Waiting here gives any wrongly forwarded item time to reach the presenter, so the
        // unchanged list is meaningful.
        TestView.waitForBusinessThread();
        assertEquals(Collections.singletonList(MENU_SAVE), presenter.chosenItems);
    }

    /** Runs the UI thread's queue until the dialog the business thread asked for is showing. */
    private static AlertDialog waitForDialog() throws InterruptedException
    {
        // Polls for up to five seconds, draining the main looper each time.
        final long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
            final Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts; any other latest dialog, or one already
            // dismissed, keeps the loop going.
            if (dialog instanceof AlertDialog && dialog.isShowing())
                return (AlertDialog) dialog;
            Thread.sleep(10);
        }
        throw new AssertionError("No dialog was shown");
    }

    /**
     * A BaseView with no layout and no images, started for a presenter the way ViewFactory starts
     * views (presenter registered, its hash in the intent).
     */
    public static class TestView extends BaseView
    {
        /**
         * Creates a TestView for the presenter and waits until the business thread has run the
         * presenter's onCreated.
         */
        static TestView start(final IBasePresenter presenter) throws InterruptedException
        {
            // The view finds its presenter through PresenterEngine by the hash code placed in the
            // intent, so registration must come before the activity is created.
            PresenterEngine.addPresenter(presenter);
            final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestView.class);
            intent.putExtra(BASE_VIEW_PRESENTER_TAG, presenter.hashCode());
            // Only create() runs; the presenter's onCreated then runs on the business thread,
            // which the next line waits for.
            final TestView view = Robolectric.buildActivity(TestView.class, intent).create().get();
            waitForBusinessThread();
            return view;
        }

        /** Waits until the business thread has nothing left to do. */
        static void waitForBusinessThread() throws InterruptedException
        {
            final long deadline = System.currentTimeMillis() + 5000;
            // Polls ThreadLock.isProcessing every 5 ms until it turns false, failing once the
            // five-second deadline has passed.
            while (ThreadLock.isProcessing())
            {
                if (System.currentTimeMillis() > deadline)
                    throw new AssertionError("The business thread is still busy");
                Thread.sleep(5);
            }
        }

        @Override
        protected void onSetup(final Bundle savedInstanceState)
        {
            // The theme is set before super.onSetup, so the dialogs and menus the view builds
            // afterwards use an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onSetup(savedInstanceState);
        }

        /**
         * Left empty: the tests never move to another view.
         */
        @Override
        protected void startViewWithAnimationDerived(final IViewType viewType, final IBasePresenter nextPresenter,
                                                     final int animationIn, final int animationOut)
        {
        }

        @Override
        protected int getAnimationResourceID(final int animationId)
        {
            // Zero stands for "no resource", since the view has no animations.
            return 0;
        }

        @Override
        public ControlMap createControlMapping(final IViewType viewType, final IBasePresenter presenter)
        {
            // An empty mapping: the view has no layout controls for the presenter.
            return new ControlMap();
        }

        @Override
        public int getImageResourceID(final int imageID)
        {
            // Zero stands for "no resource", since the view has no images.
            return 0;
        }

        @Override
        protected boolean getAssistDisabled()
        {
            // Returns false for getAssistDisabled.
            return false;
        }
    }

    /**
     * An application with only what views and presenters need from it: the UI handler and a
     * running business thread. It has no database, settings or services.
     */
    public static class App extends BaseApplication
    {
        /**
         * The business thread is started as soon as the application exists, before any TestView
         * posts work to it.
         */
        public App()
        {
            startBusinessThread();
        }

        @Override
        public void startBusinessThread()
        {
            // Starts the thread held by BaseApplication.
            getBusinessThread().start();
        }

        /**
         * These overrides return null, false or an empty string, or do nothing, so any code path
         * that reaches them gets no database, settings or services.
         */
        @Override public ISystemAPI getSystem() { return null; }
        @Override public IDatabase getDatabase() { return null; }
        @Override public Context getGlobalContext() { return this; }
        @Override public String getBasePath() { return null; }
        @Override public String getDatabasePath() { return null; }
        @Override public String getDBPassword() { return null; }
        @Override public Uri getFileProviderUri(File file) { return null; }
        @Override public boolean isTablet() { return false; }
        @Override public boolean isPlayStoreVersion() { return false; }
        @Override public Class<?> getStartupClass() { return null; }
        @Override public void setUserCredentialCache(IUserCredentials credentialCache) { }
        @Override public IUserCredentials getUserCredentialCache() { return null; }
        @Override public void startCheckInService(String serverCode) { }
        @Override public void broadCastDeviceRegistration(String serverCode, String deviceId, String deviceToken, String deviceKey, String deviceEncKey, String deviceSigKey) { }
        @Override public void prepareApplicationForShutdown() { }
        @Override public void prepareApplicationForShutdown(boolean showMessage) { }
        @Override public void showErrorMessage(String message, boolean fatal) { }
        @Override public void showUnCaughtExceptionErrorMessage(Throwable t) { }
        @Override public boolean isDatabasePopulated() { return false; }
        @Override public boolean getCurrentUserIsDeleted() { return false; }
        @Override public void setCurrentUserIsDeleted(boolean value) { }
        @Override public String getInactiveUsersMessage() { return ""; }
        @Override public void setActiveUserAfterCurrentUserIsDeleted() { }
        @Override public void wipeApplicationDataForInactiveUsers() { }
        @Override public void wipeApplicationDataForUser(String serverCode, String username, String accountId) { }
        @Override public void wipeAllApplicationData() { }
        @Override public Intent generateInstallIntent(Uri fileUri) { return null; }
        @Override public void broadCastCheckIn() { }
        @Override public IHCHBBroadcastReceiverHandler getBroadcastReceiverHandler(String action, Context context, Intent intent) { return null; }
    }
}
