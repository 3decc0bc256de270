/*
 * Parses the bundled schema text with an XML pull parser, opens a database file and runs the renew
 * sequence against it. That sequence drops the non-persistent tables, reopens, creates every table
 * and builds the indexes. It then saves rows through the Calls, CallComments and CalendarEventSync
 * query classes and reads them back. It ends by checking that the saved comment is picked for
 * upload.
 */
package com.zenlano.android.core.schema;

import android.app.Application;

import com.zenlano.android.db.sqlite.Database;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.rsl.business.RslSchemaManager;
import com.zenlano.rsl.business.SchemaText;
import com.zenlano.rsl.db.lw.CalendarEventSync;
import com.zenlano.rsl.db.lw.CallComments;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.RslSyncHelper;
import com.zenlano.rsl.db.query.CalendarEventSyncQuery;
import com.zenlano.rsl.db.query.CallCommentsQuery;
import com.zenlano.rsl.db.query.CallsQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The schema file builds the local database the way a renew does, and the query classes store
 * and read back rows in the tables it makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchemaTest
{
    /**
     * Kept in a field so tearDown can close it even when an assertion fails partway through the
     * test.
     */
    private Database _db;

    @After
    public void tearDown()
    {
        // Still null when the test failed before the database was built.
        if (_db != null)
            _db.close();
    }

    /** Parsed as RSLApplication.getSchema does. */
    private static ISchema loadSchema() throws Exception
    {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new SchemaText().getSchema(), "ASCII");
        return new Schema(parser);
    }

    @Test
    public void renewBuildsTheTablesAndQueryClassesStoreAndReadRows() throws Exception
    {
        ISchema schema = loadSchema();
        assertTrue(schema.getSchemaVersion() > 0);
        assertFalse(schema.getUploadSyncTables().isEmpty());
        assertFalse(schema.getDownloadSyncTables().isEmpty());
        assertFalse(schema.getRenewTables().isEmpty());
        // Here diagnoses is placed in the ICD database, and the renew below is expected not to
        // create it in this file.
        assertEquals(ITableInfo.TableDB.ICD, schema.getTable("diagnoses").getTableDB());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rsl.db3");
        _db = new Database(file.getPath(), "secret", schema, null);
        _db.open();

        // RslFalconSession.recreateDatabase and onRecreateDatabase: drop what a renew drops,
        // reopen, create every table, then build the indexes.
        RslSchemaManager manager = new RslSchemaManager(_db, schema);
        // Both maps are keyed by table name, so each loop looks up the statement for the table it
        // is visiting.
        Map<String, String> drops = manager.dropTableStatements();
        Map<String, String> creates = manager.createTableStatements();
        // Only tables that are not PERSISTANT are dropped, so persistent tables survive the renew
        // with their rows; the create loop that follows still runs for every table.
        for (ITableInfo table : manager.getAllTables())
            if (table.getTabletype() != ITableInfo.TableType.PERSISTANT)
                _db.execNonQueryRaw(drops.get(table.getTableName()));
        _db.close();
        _db.open();
        for (ITableInfo table : manager.getAllTables())
            _db.execNonQueryRaw(creates.get(table.getTableName()));
        // Runs after the create loop, because an index can only be built on a table that already
        // exists.
        manager.recreateIndexes(null, _db, true);
        for (ITableInfo table : schema.getInternalTables())
            assertTrue(table.getTableName(), _db.tableExists(table.getTableName()));
        assertFalse(_db.tableExists("diagnoses"));

        // A fixed instant in epoch milliseconds, so stored and read-back times can be compared as
        // exact longs.
        HDateTime when = new HDateTime(1356998400000L);
        // Of these arguments the test reads back 5001 as the ID passed to loadForID, 'P' as the
        // status and 77 as the office ID.
        Calls call = new Calls(null, 12, 'Y', 5001L, when, 3, 30, 100, 12, 0, 77, 0, 9, 88, 'P', 'A');
        CallsQuery.saveLW(_db, call);
        Calls storedCall = CallsQuery.loadForID(_db, 5001L);
        // Matching ROWIDs show that the row loaded by ID is the same row that was just saved.
        assertEquals(call.getROWID(), storedCall.getROWID());
        assertEquals(when.getTime(), storedCall.getcalldate().getTime());
        assertEquals(Character.valueOf('P'), storedCall.getstatus());
        assertEquals(Integer.valueOf(77), storedCall.getofficeid());

        // The apostrophes and semicolon check that text goes into the table unchanged instead of
        // being split or broken by SQL quoting.
        CallComments comment = new CallComments(null, 12, 'Y', 5001L, 1L, "It's done; see 'notes'", when, 'A');
        CallCommentsQuery.saveLW(_db, comment);
        List<CallComments> comments = CallCommentsQuery.loadForCallID(_db, 5001L);
        assertEquals(1, comments.size());
        assertEquals("It's done; see 'notes'", comments.get(0).getnotetext());
        // A row just loaded from the table counts as UNCHANGED, even though it was inserted
        // moments before.
        assertEquals(LWBase.LWStates.UNCHANGED, comments.get(0).getLWState());

        // The query selects RslEventID and reads RSLEventID.
        CalendarEventSync link = new CalendarEventSync();
        link.setEventID(400L);
        link.setEventType(0);
        link.setRSLEventID(5001L);
        link.setSyncDate(when);
        CalendarEventSyncQuery.saveLW(_db, link);
        List<CalendarEventSync> links = CalendarEventSyncQuery.loadAll(_db);
        // This only passes if the differently cased column name still finds the stored value.
        assertEquals(Long.valueOf(5001L), links.get(0).getRSLEventID());
        assertEquals(when.getTime(), links.get(0).getSyncDate().getTime());

        // New rows are what the next upload sends.
        IQueryResult upload = new RslSyncHelper(_db).selectRowsForUpload(schema.getTable("CallComments"));
        // The comment saved above is the only row in CallComments, so exactly one row is due for
        // upload.
        assertEquals(1, upload.getRowCount());
        upload.close();
    }
}
