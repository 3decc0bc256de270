/*
 * Reads and writes the Notes table through Notes objects. loadAll runs SelectNotes and
 * fillListFromCursor builds the list, marking each object UNCHANGED and closing the cursor; saveLW
 * acts on one object's LW state and resets it to UNCHANGED, and saveLWList does so for a whole
 * list.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotesQuery
extends BaseQuery
{
	public NotesQuery(IDatabase db)
	{
		super(db);
	}
	
	public final static String SelectNotes = 
		    "SELECT ROWID AS ROWID,acid AS acid,notedate AS notedate,noteid AS noteid,notetext AS notetext,notetypeid AS notetypeid FROM Notes as N ";

	public static Notes fillFromCursor(IQueryResult cr)
	{
		Notes lw = new Notes(
			   cr.getIntAt("ROWID")	   
			  ,cr.getIntAt("acid")	   
			  ,cr.getDateTimeAt("notedate")	   
			  ,cr.getIntAt("noteid")	   
			  ,cr.getStringAt("notetext")
			  ,cr.getIntAt("notetypeid"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);
		return lw;
	}	
		
	public static List<Notes> fillListFromCursor(IQueryResult cr)
	{
		List<Notes> list = new ArrayList<Notes>(cr.getRowCount());
		while (cr.moveNext())
		{
			list.add(fillFromCursor(cr));
		}
		cr.close();
		
		return list;
	}

	/**
	 * noteid is passed in from the object along with the other columns; ROWID is left out and
	 * comes back from insertRow.
	 */
	public final static String InsertNotes = " INSERT INTO Notes ( " 
	   + "acid, notedate, noteid, notetext, notetypeid) VALUES " 
	   + "(@acid,@notedate,@noteid,@notetext,@notetypeid)";

	public final static String UpdateNotes = " UPDATE Notes SET " 
	   + "acid = @acid,notedate = @notedate,noteid = @noteid,notetext = @notetext,notetypeid = @notetypeid WHERE ROWID = @ROWID";

	/**
	 * NEW inserts and stores the returned value, narrowed to int, as ROWID; CHANGED rewrites all
	 * five columns of the row with that ROWID; DELETED removes it from Notes; other states run no
	 * SQL. The reset to UNCHANGED follows every case unless a database call throws first.
	 */
	public static void saveLW(IDatabase db, Notes lw)
	{
		BaseQuery bq = new BaseQuery(db);
		switch (lw.getLWState())
		{			
			case NEW:
				HashMap<String, Object> ins = new HashMap<String, Object>();
				ins.put("@acid", lw.getacid());
				ins.put("@notedate", lw.getnotedate());
				ins.put("@noteid", lw.getnoteid());
				ins.put("@notetext", lw.getnotetext());
				ins.put("@notetypeid", lw.getnotetypeid());  
			
				lw.setROWID((int) bq.insertRow(InsertNotes, ins));
				break;
				
			case CHANGED:
				HashMap<String, Object> upd = new HashMap<String, Object>();
				upd.put("@acid", lw.getacid());
				upd.put("@notedate", lw.getnotedate());
				upd.put("@noteid", lw.getnoteid());
				upd.put("@notetext", lw.getnotetext());
				upd.put("@notetypeid", lw.getnotetypeid());  
				upd.put("@ROWID", lw.getROWID());				
			
				bq.updateRow(UpdateNotes, upd);
				break;
					
			case DELETED:
				bq.deleteRow(lw.getROWID(), "Notes");
				break;
		}
		lw.setLWState(LWBase.LWStates.UNCHANGED);
	}
	
	/**
	 * Deleted objects are noted before saveLW resets their state, and taken out of the caller's
	 * list only after the loop, since removing during the for-each would throw
	 * ConcurrentModificationException.
	 */
	public static void saveLWList(IDatabase db, List<Notes> list)
	{
		List<Notes> deleted = new ArrayList<Notes>();
		for (Notes lw : list)
		{
			if (lw.getLWState() == LWBase.LWStates.DELETED)
				deleted.add(lw);
			NotesQuery.saveLW(db, lw);
		}
		// remove deleted ones from the list
		for (int i = 0; i < deleted.size(); i++)
			list.remove(deleted.get(i));
	}
	
	public static List<Notes> loadAll(IDatabase db)
	{
		IQuery query = db.createQuery(SelectNotes);	
		IQueryResult cr = db.execQuery(query);
		return fillListFromCursor(cr);
	}	

}
