package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
 * doesn't have. It is part of the device, not of the app: the start command and the tests register
 * it. Each first path segment (calendars, events, reminders, ...) is a table in an in-memory SQLite
 * database, with an _id key and a column for every name the app inserts, selects or filters on.
 */
public class CalendarProvider extends ContentProvider
{
    public static final String AUTHORITY = "com.android.calendar";
    private static final Pattern NAME = Pattern.compile("\\b([A-Za-z_][A-Za-z0-9_]*)\\b(?=\\s*(=|!=|<>|<|>|\\bIN\\b|\\bIS\\b|\\bLIKE\\b))",
            Pattern.CASE_INSENSITIVE);

    private SQLiteDatabase _db;
    private final Set<String> _columns = new HashSet<>();

    @Override
    public boolean onCreate()
    {
        _db = SQLiteDatabase.create(null);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        String table = table(uri, projection, selection, null);
        return _db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** As on a device, observers hear of a change after the call that made it has returned. */
    private void changed(Uri uri)
    {
        new Handler(Looper.getMainLooper()).post(() -> getContext().getContentResolver().notifyChange(uri, null));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long id = _db.insert(table(uri, null, null, values), null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int n = _db.update(table(uri, null, selection, values), values, where(uri, selection), selectionArgs);
        changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // On a device, an app's delete of an event only sets deleted to 1 until a sync adapter
        // removes it; here every delete removes the rows at once.
        int n = _db.delete(table(uri, null, selection, null), where(uri, selection), selectionArgs);
        changed(uri);
        return n;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    private static String where(Uri uri, String selection)
    {
        if (uri.getPathSegments().size() < 2)
            return selection;
        String byId = "_id=" + Long.parseLong(uri.getPathSegments().get(1));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    /** The uri's table, created and widened to hold every column named. */
    private String table(Uri uri, String[] projection, String selection, ContentValues values)
    {
        // Any first path segment becomes a table here, where the device's provider rejects unknown
        // URIs.
        String table = uri.getPathSegments().get(0);
        if (_columns.add(table + "."))
            _db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
        Set<String> names = new HashSet<>();
        if (projection != null)
            for (String p : projection)
                names.add(p);
        if (values != null)
            names.addAll(values.keySet());
        if (selection != null)
        {
            Matcher m = NAME.matcher(selection);
            while (m.find())
                names.add(m.group(1));
        }
        for (String name : names)
            if (!name.equalsIgnoreCase("_id") && !name.equalsIgnoreCase("deleted")
                    && _columns.add(table + "." + name.toLowerCase(Locale.US)))
                _db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
        return table;
    }
}
