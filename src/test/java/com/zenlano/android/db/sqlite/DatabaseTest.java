/*
 * Creates just the CallComments table from the bundled schema. It then twice begins a transaction
 * on the test thread while a separate thread inserts one row through FalconTableDataHandler. After
 * a rollback the table must hold no rows, and after a commit it must hold one. The stored note
 * text, which looks like SQL, must come back unchanged.
 */
package com.zenlano.android.db.sqlite;

import android.app.Application;

import com.zenlano.android.core.schema.Schema;
import com.zenlano.business.FalconTableDataHandler;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.rsl.business.RslSchemaManager;
import com.zenlano.rsl.business.SchemaText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * A renew begins a transaction on its session thread while the parse thread inserts the downloaded
 * rows (RslFalconSession.downloadExternalTables, FalconSessionDownload, ParseThread).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest
{
    /**
     * The order must match the values array in insertOnParseThread, position by position: "12",
     * "Y", "5001", "1", the note text, then "S".
     */
    private static final List<String> COLUMNS = Arrays.asList("acid", "recordActive", "caid", "noteid", "notetext", "transType");

    private Database _db;

    @After
    public void tearDown()
    {
        // Left null when a blocked insert thread still holds the database, so tearDown skips a
        // close that would hang.
        if (_db != null)
            _db.close();
    }

    @Test
    public void transactionBegunOnOneThreadHoldsTheRowsAnotherThreadInserts() throws Exception
    {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new SchemaText().getSchema(), "ASCII");
        ISchema schema = new Schema(parser);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rsl.db3");
        _db = new Database(file.getPath(), "secret", schema, null);
        _db.open();
        RslSchemaManager manager = new RslSchemaManager(_db, schema);
        // Only this one table is created, which is enough for both transactions and the count
        // queries.
        _db.execNonQueryRaw(manager.createTableStatement("CallComments"));

        _db.beginTransaction();
        insertOnParseThread(manager, "first; DROP TABLE CallComments; 'x'");
        // The rollback runs on the test thread and still removes the other thread's row, so the
        // insert must have joined the transaction begun here.
        _db.rollbackTransaction();
        assertEquals(0, countComments());

        _db.beginTransaction();
        insertOnParseThread(manager, "second; DROP TABLE CallComments; 'x'");
        _db.commitTransaction();
        assertEquals(1, countComments());
        IQueryResult text = _db.execSingleResultRaw("SELECT notetext FROM CallComments");
        // The text comes back exactly as written and the table still exists, so the embedded DROP
        // TABLE was stored as data and never run.
        assertEquals("second; DROP TABLE CallComments; 'x'", text.getStringAt(0));
        text.close();
    }

    /** Writes one downloaded row the way the parse thread does, and waits for it. */
    private void insertOnParseThread(RslSchemaManager manager, String noteText) throws Exception
    {
        // A throwable raised inside the thread never reaches JUnit, so it is passed back here and
        // checked after the join.
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread parse = new Thread(() -> {
            try
            {
                FalconTableDataHandler handler = new FalconTableDataHandler(_db, manager);
                // The handler calls go in this order: startTable with the column list, one
                // addToPendingInsertSQL per row, then finishWritingTable.
                handler.startTable("CallComments", COLUMNS);
                ITableInfo table = manager.getSchema().getTable("CallComments");
                IColumnInfo[] columns = new IColumnInfo[COLUMNS.size()];
                for (int i = 0; i < columns.length; i++)
                    columns[i] = table.getColumnInfo(COLUMNS.get(i));
                // The strings pair up with the IColumnInfo entries looked up above, position by
                // position.
                handler.addToPendingInsertSQL("CallComments", columns, new String[] { "12", "Y", "5001", "1", noteText, "S" });
                handler.finishWritingTable("CallComments");
            }
            catch (Throwable e)
            {
                failure.set(e);
            }
        }, "Parsing Thread");
        parse.start();
        // Waits at most 30 seconds, so an insert blocked by the open transaction fails the test
        // instead of hanging it.
        parse.join(30000);
        if (parse.isAlive())
        {
            // The blocked thread holds the database, so closing it would wait forever.
            _db = null;
            fail("the parse thread is blocked by the transaction");
        }
        // Null here means every handler call finished without throwing.
        assertNull(failure.get());
    }

    private int countComments()
    {
        return _db.execIntScalar(_db.createQuery("SELECT count(*) FROM CallComments"));
    }
}
