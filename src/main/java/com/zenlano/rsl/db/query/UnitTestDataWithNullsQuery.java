package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.UnitTestDataWithNulls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Query object for Linq Web object {@link UnitTestDataWithNulls}
 *
 */
public final class UnitTestDataWithNullsQuery extends BaseQuery {
    //#region Constructor
    public UnitTestDataWithNullsQuery(IDatabase database) {
        super(database);
    }
    //#endregion
    //#region SQL
    private static final String InsertUnitTestDataWithNulls = "INSERT INTO UnitTestDataWithNulls (char1,char4,dateCol,datetimeCol,floatCol,intCol,rowNum,testDescription,txt1,txt20,txtMax) VALUES (@char1,@char4,@dateCol,@datetimeCol,@floatCol,@intCol,@rowNum,@testDescription,@txt1,@txt20,@txtMax)";

    private static final String UpdateUnitTestDataWithNulls = "UPDATE UnitTestDataWithNulls SET char1=@char1,char4=@char4,dateCol=@dateCol,datetimeCol=@datetimeCol,floatCol=@floatCol,intCol=@intCol,rowNum=@rowNum,testDescription=@testDescription,txt1=@txt1,txt20=@txt20,txtMax=@txtMax WHERE ROWID=@ROWID";

    //#endregion
    //#region Static Query Methods
    /// Use to fill an Web object from the Cursor.
    public static UnitTestDataWithNulls fillFromCursor(IQueryResult c) {
        UnitTestDataWithNulls b = new UnitTestDataWithNulls(
        c.getLongAt( "ROWID" ), //ROWID
        c.getCharAt( "char1" ), //char1
        c.getStringAt( "char4" ), //char4
        c.getDateAt( "dateCol" ), //dateCol
        c.getDateTimeAt( "datetimeCol" ), //datetimeCol
        c.getDoubleAt( "floatCol" ), //floatCol
        c.getIntAt( "intCol" ), //intCol
        c.getIntAt( "rowNum" ), //rowNum
        c.getStringAt( "testDescription" ), //testDescription
        c.getCharAt( "txt1" ), //txt1
        c.getStringAt( "txt20" ), //txt20
        c.getStringAt( "txtMax" ) //txtMax
        );
        // A row freshly read matches the database, so it starts UNCHANGED and a save without edits
        // writes nothing.
        b.setLWState(LWBase.LWStates.UNCHANGED);
        return b;
    }
    protected static List<UnitTestDataWithNulls> fillListFromCursor(IQueryResult c) {
        // The row count only presizes the list; moveNext adds one object per row, and an empty
        // result gives an empty list.
        List<UnitTestDataWithNulls> objList = new ArrayList<UnitTestDataWithNulls>(c.getRowCount());
        while (c.moveNext())
            objList.add(fillFromCursor(c));
        // The cursor is closed here, so callers must not reuse it after this returns.
        c.close();
        return objList;
    }
    private static HashMap<String, Object> getSchemaFieldsFromLW(UnitTestDataWithNulls objToSave) {
        // Keys carry the "@" prefix so they match the parameter names in the INSERT and UPDATE
        // statements; ROWID is left out because the INSERT does not take it.
        HashMap<String, Object> vals = new HashMap<String, Object>();
vals.put("@char1", objToSave.getChar1());
vals.put("@char4", objToSave.getChar4());
vals.put("@dateCol", objToSave.getDateCol());
vals.put("@datetimeCol", objToSave.getDatetimeCol());
vals.put("@floatCol", objToSave.getFloatCol());
vals.put("@intCol", objToSave.getIntCol());
vals.put("@rowNum", objToSave.getRowNum());
vals.put("@testDescription", objToSave.getTestDescription());
vals.put("@txt1", objToSave.getTxt1());
vals.put("@txt20", objToSave.getTxt20());
vals.put("@txtMax", objToSave.getTxtMax());
        return vals;
    }
    //#endregion
    //#region Instance Methods

    /**
	 * Save an Web object based on its state
     *
     * @param objToSave Object to save
     */
    public static void saveLW(IDatabase db, UnitTestDataWithNulls objToSave) {
        switch (objToSave.getLWState()) {
            case NEW:
                // The id returned by the insert is stored back on the object so a later CHANGED or
                // DELETED save can target the row by ROWID.
                long newID = insertRow(db, InsertUnitTestDataWithNulls, getSchemaFieldsFromLW(objToSave));
                objToSave.setROWID(newID);
                break;
            case CHANGED:
            {
                HashMap<String, Object> vals = getSchemaFieldsFromLW(objToSave);
                vals.put("@ROWID", objToSave.getROWID());
                updateRow(db, UpdateUnitTestDataWithNulls, vals);
            }
                break;
            case DELETED:
                // Does NOT delete any of the related objects tied to this object
                deleteRow(db, objToSave.getROWID(),  "UnitTestDataWithNulls");
            break;
        }
        // Every branch ends UNCHANGED, so saving the same object twice does not insert or update
        // again; a DELETED object also becomes UNCHANGED.
        objToSave.setLWState(LWBase.LWStates.UNCHANGED);
    }


    /**
     * General Web objects specific save code for saving lists. Includes deleting any items from the list that have been marked as deleted
     * @param list - List of Web objects to save
     */
    public static void saveLWList(IDatabase db, List<UnitTestDataWithNulls> list) {
        List<UnitTestDataWithNulls> deleted = new ArrayList< UnitTestDataWithNulls>();
        for (UnitTestDataWithNulls o : list)
        {
            // The DELETED state must be checked before saveLW, because saveLW resets the state to
            // UNCHANGED.
            if (o.getLWState() == LWBase.LWStates.DELETED)
                deleted.add(o);
            saveLW(db, o);
        }

        // Removal runs in a second loop because removing from the list while iterating over it
        // would throw ConcurrentModificationException.
        for (UnitTestDataWithNulls o : deleted)
            list.remove(o);
    }


    /**
     * Query used to return row data to upload
     * @return All the rows in the current table, ordered by rowNum
     */
    public IQueryResult selectRowsForUpload() {
        String sql = "SELECT * FROM UnitTestDataWithNulls ORDER BY rowNum";
        return this._db.execRawQuery(sql);
    }
    //#endregion
}
