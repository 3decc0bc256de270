/*
 * Loads every NoteTypes row as a NoteTypes object: loadAll runs SelectNoteTypes, and
 * fillListFromCursor converts each row through fillFromCursor, marks it UNCHANGED and closes the
 * cursor. Nothing here writes these objects back.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.NoteTypes;

import java.util.ArrayList;
import java.util.List;

public class NoteTypesQuery
extends BaseQuery
{
	public NoteTypesQuery(IDatabase db)
	{
		super(db);
	}
	
	public final static String SelectNoteTypes = 
		    "SELECT ROWID AS ROWID,active  AS active ,description  AS description ,"
		  + "notetypeid AS notetypeid FROM NoteTypes as NT ";

	public static NoteTypes fillFromCursor(IQueryResult cr)
	{
		// Arguments are positional and must follow the NoteTypes constructor order; active is read
		// as a single character.
		NoteTypes lw = new NoteTypes(
			   cr.getIntAt("ROWID")	   
			  ,cr.getCharAt("active")	   
			  ,cr.getStringAt("description")
			  ,cr.getIntAt("notetypeid"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);
		return lw;
	}	
		
	public static List<NoteTypes> fillListFromCursor(IQueryResult cr)
	{
		List<NoteTypes> list = new ArrayList<NoteTypes>(cr.getRowCount());
		while (cr.moveNext())
		{
			list.add(fillFromCursor(cr));
		}
		cr.close();
		
		return list;
	}

	public static List<NoteTypes> loadAll(IDatabase db)
	{
		IQuery query = db.createQuery(SelectNoteTypes);	
		IQueryResult cr = db.execQuery(query);
		return fillListFromCursor(cr);
	}	
}
