package rslstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.rsl.RslStartup;
import com.zenlano.business.helpers.DeviceManagementHelper;
import com.zenlano.interfaces.IApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Android's part around the app, in Robolectric, for the start command (StartApp) and the job tests.
 * launch() resets the stub server to its shipped data and starts it, installs this machine's device
 * profile through the app's DeviceManagementHelper, gives the device a Wi-Fi connection, free
 * storage, a mounted SD card and its calendar (stubs/device), and launches RslStartup from the
 * manifest's launcher entry. From then on it starts each activity and service the app asks for,
 * delivers results, answers permission requests as a user who allows them, and after each step
 * (a person's action, see README) lets the business thread and the main looper run until idle.
 * screen() describes what shows, with the last toast if one was shown since the last step.
 * Android's log goes to target/screens/log.txt, with the app's own log too under -Ddebuglog=true.
 */
public class AppHost implements AutoCloseable
{
    private static final class Started
    {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity parent, int requestCode)
        {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    private final List<Started> _stack = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> _answered = new ArrayList<>();
    private Application _app;
    private int _screen;
    private Activity _shown;
    private boolean _acted;

    /** A step that doesn't fit the screen: the runner's own error, not the app's. */
    private static final class StepError extends RuntimeException
    {
        StepError(String message)
        {
            super(message);
        }
    }

    private interface AppCall
    {
        void run() throws Exception;
    }

    /** Runs app code on the main thread as Android's looper does: what it throws goes to the
     *  thread's uncaught-exception handler (the app's own, BaseApplication). */
    private static void app(AppCall call) throws Exception
    {
        try
        {
            call.run();
        }
        catch (StepError e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            if (exitStatus >= 0)
                return;
            System.out.println("=== the app threw on the main thread:");
            t.printStackTrace(System.out);
            try
            {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
            }
            catch (SecurityException exited)
            {
            }
        }
    }

    /** Set when the app ends its process, as Android would then end it. */
    private static volatile int exitStatus = -1;

    private final boolean _printing;
    private StubServer _server;
    private int _toastsBefore;
    /** What the app asked Android for outside itself since the last step (an installer, a mail app). */
    private final List<String> _outside = new ArrayList<>();

    private AppHost(boolean printing)
    {
        _printing = printing;
    }

    /** Starts the app as Android does; printing: print and save each screen another opens over. */
    @SuppressWarnings("removal")
    public static AppHost launch(boolean printing) throws Exception
    {
        exitStatus = -1;
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(java.security.Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                exitStatus = status;
                throw new SecurityException("the app ended its process");
            }
        });
        AppHost host = new AppHost(printing);
        try
        {
            host.start();
        }
        catch (Throwable t)
        {
            host.close();
            throw t;
        }
        return host;
    }

    /** The stub server's account (stubs/server/README.md), as the account screen takes it. */
    public static final String[] NEW_ACCOUNT = {
            "type server DEMO", "type accountID 1001", "type setupCode RSL-4821",
            "type password1 Passw0rd!", "type password2 Passw0rd!", "press validate", "answer Dismiss" };

    /** From the login screen of a new account: log in, start the sync from the Maintenance menu. */
    public static final String[] FIRST_LOGIN_AND_SYNC = {
            "type login_Password Passw0rd!", "press Login", "answer Dismiss", "row Synchronize", "answer Yes" };

    /** Starts the app and, as a new user, registers the stub server's account, logs in and syncs: the
     *  Dashboard then shows the server's data. */
    public static AppHost launchOnDashboard(boolean printing) throws Exception
    {
        AppHost host = launch(printing);
        try
        {
            host.steps(NEW_ACCOUNT);
            host.steps(FIRST_LOGIN_AND_SYNC);
            host.awaitSync();
            host.step("press Close");
            if (!host.screen().contains("(layout dashboard)"))
                throw new StepError("the new account didn't reach the Dashboard:\n" + host.screen());
        }
        catch (Throwable t)
        {
            host.close();
            throw t;
        }
        return host;
    }

    /** Lets the sync screen's sync run until its status shows that it has ended (it takes its time on a
     *  busy machine), two minutes at most. */
    public void awaitSync() throws Exception
    {
        for (int i = 0; i < 120 && !screen().contains("status_text"); i++)
            step("wait 1");
    }

    /** Whether the app has ended its process. */
    public boolean ended()
    {
        return exitStatus >= 0;
    }

    @Override
    @SuppressWarnings("removal")
    public void close()
    {
        System.setSecurityManager(null);
        if (_server != null)
            _server.stop();
        if (ended() && _printing)
            System.out.println("=== the app ended its process (System.exit(" + exitStatus + "))");
    }

    private void start() throws Exception
    {
        new File("target/screens").mkdirs();
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new FileOutputStream("target/screens/log.txt"), true);
        if (Boolean.getBoolean("debuglog"))
            com.zenlano.core.Logger.setDebug(true);
        Path work = Paths.get(System.getProperty("stubserver.dir", "target/stubserver"));
        _server = StubServer.start(work);
        _server.reset();
        _app = org.robolectric.RuntimeEnvironment.getApplication();
        Properties profile = StubServer.deviceProfile(work);
        DeviceManagementHelper.getInstance(((IApplication) _app).getSystem()).createOrReplaceDeviceManagementEntry(
                profile.getProperty("agencyCode"), profile.getProperty("deviceId"), profile.getProperty("deviceToken"),
                profile.getProperty("devicePublicKey"), profile.getProperty("deviceEncryptionKey"),
                profile.getProperty("deviceSignatureKey"));

        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) _app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a battery, at 80% and not charging: Android keeps its state as a sticky broadcast
        _app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.setupContentProvider(devicestub.CalendarProvider.class, devicestub.CalendarProvider.AUTHORITY);
        // a maps app, as the device has one: it takes geo: and https: links to show a place or directions
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        android.content.IntentFilter mapLinks = new android.content.IntentFilter(Intent.ACTION_VIEW);
        mapLinks.addCategory(Intent.CATEGORY_DEFAULT);
        mapLinks.addDataScheme("geo");
        mapLinks.addDataScheme("https");
        shadowOf(_app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(_app.getPackageManager()).addIntentFilterForActivity(maps, mapLinks);
        Intent launch = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
        launch.setComponent(new ComponentName(_app, RslStartup.class));
        _stack.add(new Started(Robolectric.buildActivity(RslStartup.class, launch).setup(), null, -1));
        settle();
    }

    /** Does one person's step (README) and lets the app run until idle. */
    public void step(String line) throws Exception
    {
        _toastsBefore = org.robolectric.shadows.ShadowToast.shownToastCount();
        _outside.clear();
        try
        {
            app(() -> act(line));
        }
        catch (StepError e)
        {
            throw new StepError(e.getMessage() + " (step: " + line + ")\n" + screen());
        }
        settle();
        // the display draws the screen, as the person then sees it (some views lay out their content as they draw)
        if (!_stack.isEmpty() && !ended())
            draw(top().getWindow().getDecorView(), null);
        // what the app asked for as it ended its process still reaches Android
        for (Intent i; ended() && (i = shadowOf(_app).getNextStartedActivity()) != null; )
            if (activityClass(i) == null)
                outside(i);
    }

    private void outside(Intent intent)
    {
        // a chooser: the person picks an app for the intent inside it
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = intent + (inner == null ? "" : " for " + inner + " " + inner.getExtras());
        System.out.println("(the app asked for something outside it: " + text + ")");
        _outside.add(text);
    }

    /** Does each step in turn, as step() does. */
    public void steps(String... lines) throws Exception
    {
        for (String line : lines)
            step(line);
    }

    private void act(String line) throws Exception
    {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        Activity top = top();
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
        // a touch or key on the activity's window (not a dialog's) tells the activity of the user's interaction
        if (dialog() == null && !w[0].matches("wait|idle|location"))
            top.onUserInteraction();
        switch (w[0])
        {
            case "type":
            {
                String[] a = arg.split("\\s+", 2);
                EditText v = (EditText) byIdName(top, root, a[0]);
                // as typing does: the text changes in place, so the field's watchers see it
                v.getText().replace(0, v.length(), a.length > 1 ? a[1] : "");
                break;
            }
            case "press":
            case "answer":
            {
                View v = byText(root, arg, false);
                // a label that takes no taps itself passes them to the control it sits in (a tab's indicator)
                for (View l = v == null ? byText(root, arg, true) : null; v == null && l != null;
                        l = l.getParent() instanceof View ? (View) l.getParent() : null)
                    if (l.isClickable())
                        v = l;
                if (v == null)
                    v = byIdName(top, root, arg);
                v.performClick();
                break;
            }
            case "pick":
            case "row":
            case "hold":
                clickRow(root, arg, w[0].equals("hold"));
                break;
            case "choose":
            {
                // opens the dropdown ID and picks its item TEXT
                String[] a = arg.split("\\s+", 2);
                android.widget.Spinner s = (android.widget.Spinner) byIdName(top, root, a[0]);
                int i = s.getCount() - 1;
                while (i >= 0 && !String.valueOf(s.getItemAtPosition(i)).trim().equalsIgnoreCase(a.length > 1 ? a[1] : ""))
                    i--;
                if (i < 0)
                    throw new StepError("no item " + (a.length > 1 ? a[1] : "") + " in " + a[0]);
                s.setSelection(i);
                break;
            }
            case "tap":
            {
                String[] a = arg.split("\\s+", 2);
                byIdName(top, row(root, a.length > 1 ? a[1] : ""), a[0]).performClick();
                break;
            }
            case "touch":
            {
                // touches the point X Y of the screen as its PNG shows it; "touch X Y long" holds it there
                String[] a = arg.split("\\s+");
                View decor = top.getWindow().getDecorView();
                draw(decor, null);
                float x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]);
                long down = SystemClock.uptimeMillis();
                decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                if (a.length > 2)
                    runFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
                decor.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "link":
            {
                android.webkit.WebView web = (android.webkit.WebView) byClassView(root, android.webkit.WebView.class);
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = web == null ? null
                        : shadowOf(web).getLastLoadDataWithBaseURL();
                // a link's text ends where the page closes it: at its </a>, the next link or the end of its cell
                java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                        "(?is)<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)(?=</a>|<a\\s|</td>)")
                        .matcher(page == null ? "" : page.data);
                String href = null;
                while (href == null && m.find())
                    if (m.group(2).replaceAll("<[^>]+>", "").trim().equalsIgnoreCase(arg))
                        href = m.group(1);
                if (href == null)
                    throw new StepError("no link " + arg + " on this page");
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
                break;
            }
            case "menu":
                pickMenu(top, arg);
                break;
            case "back":
                if (dialog() != null)
                    dialog().cancel();
                else
                    top.onBackPressed();
                break;
            case "location":
            {
                String[] a = arg.split("\\s+");
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(a[0]));
                l.setLongitude(Double.parseDouble(a[1]));
                l.setAccuracy(5);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                LocationManager lm = (LocationManager) _app.getSystemService(android.content.Context.LOCATION_SERVICE);
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
                shadowOf(lm).simulateLocation(l);
                break;
            }
            case "calendar":
            {
                // the user moves the device calendar's event TITLE by MINUTES in the device's calendar app
                int cut = arg.lastIndexOf(' ');
                long by = Long.parseLong(arg.substring(cut + 1)) * 60000;
                android.net.Uri events = android.provider.CalendarContract.Events.CONTENT_URI;
                try (android.database.Cursor c = _app.getContentResolver().query(events, new String[] { "_id", "dtstart", "dtend" },
                        "title=?", new String[] { arg.substring(0, cut) }, null))
                {
                    if (!c.moveToFirst())
                        throw new StepError("no event " + arg.substring(0, cut) + " in the device calendar");
                    android.content.ContentValues v = new android.content.ContentValues();
                    v.put("dtstart", c.getLong(1) + by);
                    v.put("dtend", c.getLong(2) + by);
                    _app.getContentResolver().update(android.content.ContentUris.withAppendedId(events, c.getLong(0)), v, null, null);
                }
                break;
            }
            case "wait":
                runFor(Duration.ofMillis((long) (Double.parseDouble(arg.isEmpty() ? "1" : arg) * 1000)));
                break;
            case "idle":
                // the device lies untouched for MINUTES minutes: its clock moves on at once
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.round(Double.parseDouble(arg) * 60)));
                break;
            default:
                throw new StepError("unknown step: " + line);
        }
    }

    /** Runs the main looper (the clock moving with real time) until the business thread is idle
     *  or waits for the user (an open dialog), and nothing is left to start or answer. */
    private void settle() throws Exception
    {
        long end = System.nanoTime() + Duration.ofMinutes(5).toNanos();
        int quiet = 0;
        while (quiet < 3 && System.nanoTime() < end && exitStatus < 0)
        {
            _acted = false;
            runFor(Duration.ofMillis(20));
            boolean busy = ((BaseApplication) _app).isProcessing() && !waitsForUser(dialog()) && !picking();
            boolean acted = _acted;
            quiet = busy || acted || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** A plain activity (a picker) the app started for a result waits for the user, as a dialog does,
     *  while the business thread waits for its answer (the map leaves it running: its work is waited for). */
    private boolean picking()
    {
        Started s = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
        return s != null && s.requestCode >= 0 && !(s.controller.get() instanceof com.zenlano.android.ui.base.BaseView)
                && java.util.Arrays.stream(((BaseApplication) _app).getBusinessThread().getStackTrace())
                        .anyMatch(f -> f.getMethodName().equals("postToUIAndWait"));
    }

    private void runFor(Duration d) throws Exception
    {
        long end = System.nanoTime() + d.toNanos();
        long last = System.nanoTime();
        do
        {
            Thread.sleep(5);
            long now = System.nanoTime();
            long elapsed = now - last;
            app(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(elapsed)));
            last = now;
            app(() -> _acted |= manage());
        }
        while (System.nanoTime() < end);
    }

    /** Android's part: activities and services the app started, finished activities, results and
     *  permission requests. Returns whether it did anything. */
    private boolean manage() throws Exception
    {
        boolean acted = false;
        if (exitStatus >= 0)
            return false;
        Intent started;
        while ((started = shadowOf(_app).getNextStartedActivity()) != null)
        {
            ShadowActivity.IntentForResult forResult = shadowOf(_app).peekNextStartedActivityForResult();
            int requestCode = -1;
            if (forResult != null && forResult.intent.filterEquals(started))
                requestCode = shadowOf(_app).getNextStartedActivityForResult().requestCode;
            Class<? extends Activity> cls = activityClass(started);
            if (cls == null)
            {
                outside(started);
                continue;
            }
            Activity parent = _stack.isEmpty() ? null : top();
            if (_printing && parent != null && !parent.isFinishing() && parent != _shown)
                show("(before " + cls.getSimpleName() + " opened over it)");
            if (parent != null && !parent.isFinishing())
                controller(parent).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started).setup();
            if (parent != null && !parent.isFinishing())
                controller(parent).stop();
            _stack.add(new Started(c, parent, requestCode));
            acted = true;
        }
        Intent service;
        while ((service = shadowOf(_app).getNextStartedService()) != null)
        {
            startService(service);
            acted = true;
        }
        for (int i = _stack.size() - 1; i >= 0; i--)
        {
            Started s = _stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing())
                continue;
            boolean wasTop = i == _stack.size() - 1;
            _stack.remove(i);
            if (wasTop)
                s.controller.pause();
            if (s.parent != null && s.requestCode >= 0 && _stack.stream().anyMatch(o -> o.controller.get() == s.parent))
                shadowOf(s.parent).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (wasTop && !_stack.isEmpty())
                controller(top()).restart().resume();
            s.controller.stop().destroy();
            acted = true;
        }
        for (Started s : new ArrayList<>(_stack))
        {
            ShadowActivity.PermissionsRequest r = shadowOf(s.controller.get()).getLastRequestedPermission();
            if (r == null || _answered.contains(r))
                continue;
            _answered.add(r);
            shadowOf(_app).grantPermissions(r.requestedPermissions);
            int[] granted = new int[r.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            s.controller.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
            acted = true;
        }
        return acted;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent)
    {
        android.content.pm.ResolveInfo r = _app.getPackageManager().resolveActivity(intent, 0);
        if (r == null || !_app.getPackageName().equals(r.activityInfo.packageName))
            return null;
        try
        {
            return (Class<? extends Activity>) Class.forName(r.activityInfo.name);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws InterruptedException
    {
        try
        {
            // Android runs one instance of a service: a start (or a bind, which Robolectric lists with
            // the starts) reaches the instance the app has bound, if it has. A bind on another thread
            // lists its intent with the starts just before it makes its record: that record is awaited.
            Object real = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(
                    org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Object bound;
            for (long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
                    (bound = boundRecord(real, intent)) == null && bindUnderWay(real) && System.nanoTime() < end; )
                Thread.sleep(1);
            if (bound != null)
            {
                if (org.robolectric.util.ReflectionHelpers.getField(bound, "service") == null)
                    shadowOf(Looper.getMainLooper()).idle(); // the bind still has it to create
                android.app.Service service = org.robolectric.util.ReflectionHelpers.getField(bound, "service");
                if (service != null)
                {
                    service.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            Class<? extends android.app.Service> cls =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends android.app.Service> c = Robolectric.buildService(cls, intent);
            c.create().startCommand(0, 1);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Object boundRecord(Object realBoundServices, Intent intent)
    {
        synchronized (realBoundServices)
        {
            return ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(realBoundServices, "records"))
                    .get(intent.getComponent());
        }
    }

    /** Whether a bind of the app's has its connection listed but no record made for it yet. */
    private boolean bindUnderWay(Object realBoundServices)
    {
        synchronized (realBoundServices)
        {
            java.util.Map<?, ?> byConnection = org.robolectric.util.ReflectionHelpers.getField(realBoundServices,
                    "recordsByConnection");
            for (Object c : shadowOf(_app).getBoundServiceConnections().toArray())
                if (!byConnection.containsKey(c) && !shadowOf(_app).getUnboundServiceConnections().contains(c))
                    return true;
            return false;
        }
    }

    private ActivityController<? extends Activity> controller(Activity a)
    {
        for (Started s : _stack)
            if (s.controller.get() == a)
                return s.controller;
        throw new IllegalStateException("not started here: " + a);
    }

    private static Dialog dialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A dialog with a button or a list to choose from waits for the user; a progress dialog doesn't. */
    private static boolean waitsForUser(Dialog d)
    {
        return d != null && (byClassView(d.getWindow().getDecorView(), android.widget.Button.class) != null
                || byClassView(d.getWindow().getDecorView(), AdapterView.class) != null);
    }

    private static View byClassView(View v, Class<?> cls)
    {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (cls.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View f = byClassView(((ViewGroup) v).getChildAt(i), cls);
                if (f != null)
                    return f;
            }
        return null;
    }


    private static View byIdName(Activity a, View root, String name)
    {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null)
            throw new StepError("no control " + name + " on this screen");
        return v;
    }

    private static View byText(View v, String text, boolean any)
    {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', ' ').trim().equalsIgnoreCase(text)
                && (any || v.isClickable()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View f = byText(((ViewGroup) v).getChildAt(i), text, any);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** The list row that shows text. */
    private static View row(View root, String text)
    {
        View label = byText(root, text, true);
        // a row below the fold: the person scrolls the list down to it
        android.widget.AbsListView list = label == null ? (android.widget.AbsListView) byClassView(root, android.widget.AbsListView.class) : null;
        for (int i = 0; label == null && list != null && i < list.getCount(); i++)
        {
            list.setSelection(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            label = byText(root, text, true);
        }
        if (label == null)
            throw new StepError("no row " + text + " on this screen");
        View row = label;
        while (!(row.getParent() instanceof AdapterView))
        {
            if (!(row.getParent() instanceof View))
                throw new StepError(text + " is not in a list");
            row = (View) row.getParent();
        }
        return row;
    }

    private static void clickRow(View root, String text, boolean longPress)
    {
        View row = row(root, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        if (longPress)
            row.performLongClick();
        else
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void pickMenu(Activity a, String path)
    {
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem found = null;
        for (String title : path.split("\\s*>\\s*"))
        {
            found = null;
            for (int i = 0; i < menu.size() && found == null; i++)
                if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title))
                    found = menu.getItem(i);
            if (found == null)
                throw new StepError("no menu item " + title);
            if (found.hasSubMenu())
                menu = found.getSubMenu();
        }
        a.onOptionsItemSelected(found);
    }

    /** The top activity. */
    public Activity top()
    {
        return _stack.get(_stack.size() - 1).controller.get();
    }

    /** The screen as text: activity and layout, title, visible controls, list rows, open dialog. */
    public String screen()
    {
        if (_stack.isEmpty())
            return "no screen (the app has closed)\n";
        Activity a = top();
        StringBuilder out = new StringBuilder(a.getClass().getSimpleName());
        int layout = a.getIntent().getIntExtra("BaseView_LayoutTag", 0);
        if (layout != 0)
            out.append(" (layout ").append(a.getResources().getResourceEntryName(layout)).append(")");
        CharSequence title = a.getTitle();
        if (a instanceof androidx.appcompat.app.AppCompatActivity
                && ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar() != null)
            title = ((androidx.appcompat.app.AppCompatActivity) a).getSupportActionBar().getTitle();
        out.append("\ntitle: ").append(title).append('\n');
        describe(a, a.getWindow().getDecorView(), out, "  ");
        Dialog d = dialog();
        if (d != null)
        {
            out.append("dialog:\n");
            describe(a, d.getWindow().getDecorView(), out, "  ");
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > _toastsBefore)
            out.append("toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
        for (String o : _outside)
            out.append("asked outside the app: ").append(o).append('\n');
        return out.toString();
    }

    /** Prints the screen that shows and saves it as a PNG. */
    public void show(String after) throws Exception
    {
        if (_stack.isEmpty())
        {
            System.out.println("=== no screen (the app has closed)");
            return;
        }
        Activity a = top();
        _shown = a;
        System.out.print("=== screen " + ++_screen + " after '" + after + "': " + screen());
        View decor = a.getWindow().getDecorView();
        Dialog d = dialog();

        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", _screen, a.getClass().getSimpleName()));
        Bitmap bitmap = draw(decor, null);
        if (d != null)
            draw(d.getWindow().getDecorView(), bitmap);
        try (FileOutputStream f = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("saved " + png.getPath());
    }

    private static Bitmap draw(View v, Bitmap onto)
    {
        int w = onto != null ? onto.getWidth() : 480, h = onto != null ? onto.getHeight() : 800;
        if (onto == null)
        {
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
            onto = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(onto));
            return onto;
        }
        v.measure(View.MeasureSpec.makeMeasureSpec(w - 40, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h - 80, View.MeasureSpec.AT_MOST));
        int left = (w - v.getMeasuredWidth()) / 2, topEdge = (h - v.getMeasuredHeight()) / 2;
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Canvas c = new Canvas(onto);
        c.drawARGB(0x80, 0, 0, 0);
        c.translate(left, topEdge);
        v.draw(c);
        return onto;
    }

    private static void describe(Activity a, View v, StringBuilder out, String indent)
    {
        if (v.getVisibility() != View.VISIBLE)
            return;
        String name = v.getId() != View.NO_ID && v.getId() > 0 ? safeName(a, v.getId()) : null;
        if (v instanceof android.webkit.WebView)
        {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page =
                    shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
            String html = page != null ? page.data : String.valueOf(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
            out.append(indent).append(name != null ? name : "web page").append(" [WebView] ")
                    .append(html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]+>", " ")
                            .replaceAll("&nbsp;?", " ").replaceAll("\\s+", " ").trim()).append('\n');
            return;
        }
        if (v instanceof AdapterView)
        {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append(indent).append(name != null ? name : "list").append(" (").append(v.getClass().getSimpleName())
                    .append(", ").append(list.getCount()).append(" rows)\n");
            // a list's rows below the fold too, as a person sees them by scrolling
            boolean all = list instanceof android.widget.AbsListView;
            int first = list.getFirstVisiblePosition();
            for (int i = all ? 0 : first; i < (all ? list.getCount() : first + list.getChildCount()); i++)
            {
                View row = i >= first && i - first < list.getChildCount()
                        ? list.getChildAt(i - first) : ((android.widget.Adapter) list.getAdapter()).getView(i, null, list);
                out.append(indent).append("  | ").append(texts(row).trim()).append(checkMark(row)).append('\n');
            }
            return;
        }
        if (v instanceof TextView)
        {
            String text = ((TextView) v).getText().toString();
            if (name != null || !text.isEmpty())
            {
                out.append(indent).append(name != null ? name : "-").append(" [").append(v.getClass().getSimpleName())
                        .append("] ").append(text.replace('\n', ' '));
                if (v instanceof Checkable)
                    out.append(((Checkable) v).isChecked() ? " (checked)" : " (unchecked)");
                if (!v.isEnabled())
                    out.append(" (disabled)");
                out.append('\n');
            }
            return;
        }
        if (name != null && !(v instanceof ViewGroup))
            out.append(indent).append(name).append(" [").append(v.getClass().getSimpleName()).append("]\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(a, ((ViewGroup) v).getChildAt(i), out, indent);
    }

    private static String texts(View v)
    {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof TextView)
            return ((TextView) v).getText().toString().replace('\n', ' ') + "  ";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** A row's check box drawn as an image: " (checked)" or " (unchecked)", as a Checkable shows. */
    private static String checkMark(View v)
    {
        if (v.getVisibility() != View.VISIBLE)
            return "";
        if (v instanceof android.widget.ImageView)
        {
            android.graphics.drawable.Drawable d = v.getBackground() != null ? v.getBackground()
                    : ((android.widget.ImageView) v).getDrawable();
            int id = d == null ? 0 : shadowOf(d).getCreatedFromResId();
            String image = id <= 0 ? "" : v.getResources().getResourceEntryName(id);
            return image.equals("checkbox_checked") ? " (checked)" : image.equals("checkbox_empty") ? " (unchecked)" : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(checkMark(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String safeName(Activity a, int id)
    {
        try
        {
            return a.getResources().getResourceEntryName(id);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
