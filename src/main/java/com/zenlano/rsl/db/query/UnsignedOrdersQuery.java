/*
 * Loads unsigned orders together with the name of their physician office, and counts orders per
 * acid. Every loader starts from SelectUnsignedOrders, which has no WHERE clause so callers can
 * append one. Each loader hands its result to fillListFromCursor, which maps every row through
 * fillFromCursor and closes the cursor. The inner join to PhysicianOfficesPrimary means an order
 * whose officeid has no matching poid never appears. The static methods take the database
 * explicitly, while loadAll uses the one given to the constructor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.UnsignedOrders;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;

import java.util.ArrayList;
import java.util.List;

public class UnsignedOrdersQuery extends BaseQuery {


	public UnsignedOrdersQuery(IDatabase database) {
		super(database);
	}

	//**********************************************************
	// SQL
	public static final String SelectUnsignedOrders =
	"SELECT "+
		"UO.acid AS acid," +
		"UO.expecteddate AS expecteddate," +
		"UO.firstname AS firstname," +
		"UO.howsent AS howsent," +
		"UO.lastname AS lastname," +
		"UO.epiid AS epiid," +
		"UO.officeid AS officeid," +
		"UO.officetype AS officetype," +
		"UO.ordertype AS ordertype," +
		"UO.ordernumber AS ordernumber," +
		"UO.originaldate AS originaldate," +
		"PO.firstname AS physicianfirstname," +
		"PO.lastname AS physicianlastname," +
		"UO.phystype AS physiciantype," +
		"UO.sentdate AS sentdate ," +
		"UO.servicelinetype AS servicelinetype ," +
		"UO.physicianofficeaclastname AS physicianofficeaclastname ," +
		"UO.physicianofficeacfirstname AS physicianofficeacfirstname ," +
		"UO.clientaclastname AS clientaclastname ," +
		"UO.clientacfirstname AS clientacfirstname ," +
		"UO.otid AS otid," +
		"UO.medication AS medication," +
		"UO.supplies AS supplies," +
		"UO.calendar AS calendar," +
		"UO.vitalsignparameters AS vitalsignparameters," +
		"UO.levelofcare AS levelofcare," +
		"UO.diagnosis AS diagnosis " +
	"FROM UnsignedOrders UO " +
	"JOIN PhysicianOfficesPrimary PO ON UO.officeid = PO.poid ";

	/**
	 * Fill an Web from a Cursor.
	 */
	public static UnsignedOrders fillFromCursor(IQueryResult res) {
		// Arguments must stay in the constructor's parameter order, and the names are the aliases
		// from SelectUnsignedOrders. So physicianfirstname is the office's first name, while
		// firstname is the order's own column.
		UnsignedOrders i = new UnsignedOrders(
				res.getIntAt("acid"),                    //acid
				res.getDateTimeAt("expecteddate"),       //expecteddate
				res.getStringAt("firstname"),            //firstname
				res.getStringAt("howsent"),              //howsent
				res.getStringAt("lastname"),             //lastname
				res.getIntAt("epiid"),                   //epiid
				res.getIntAt("officeid"),                //officeid
				res.getIntAt("officetype"),              //officetype
				res.getStringAt("ordertype"),            //ordertype
				res.getIntAt("ordernumber"),             //ordernumber
				res.getDateTimeAt("originaldate"),       //originaldate
				res.getStringAt("physicianfirstname"),   //physicianfirstname
				res.getStringAt("physicianlastname"),    //physicianlastname
				res.getIntAt("physiciantype"),           //physiciantype
				res.getDateTimeAt("sentdate"),           //sentdate
				res.getIntAt("servicelinetype"),         //servicelinetype
				res.getStringAt("physicianofficeaclastname"),     //physicianofficeaclastname
				res.getStringAt("physicianofficeacfirstname"),    //physicianofficeacfirstname
				res.getStringAt("clientaclastname"),              //clientaclastname
				res.getStringAt("clientacfirstname"),             //clientacfirstname
				res.getIntAt("otid"),                             //otid
			res.getIntAt("medication"),                       //medication
			res.getIntAt("supplies"),                         //supplies
			res.getIntAt("calendar"),                         //calendar
			res.getIntAt("vitalsignparameters"),              //vitalsignparameters
			res.getIntAt("levelofcare"),                      //levelofcare
			res.getIntAt("diagnosis")                         //diagnosis
		);

		i.setLWState(LWBase.LWStates.UNCHANGED);
		return i;
	}

	public static List<UnsignedOrders> fillListFromCursor(IQueryResult c) {
		List<UnsignedOrders> itemList = new ArrayList<UnsignedOrders>(c.getRowCount());
		// Reads rows until moveNext returns false and then closes the cursor, so an empty result
		// gives an empty list.
		while (c.moveNext())
			itemList.add(fillFromCursor(c));
		c.close();
		return itemList;
	}

	public static List<UnsignedOrders> loadForOfficeIDServiceLineType(IDatabase db, int officeID, UnsignedItemsFilter sltype) {
		String sql = SelectUnsignedOrders;

		if (sltype == UnsignedItemsFilter.ALL) {
			sql += " WHERE UO.officeid=@oid";
		}
		else {
			sql += " WHERE UO.officeid=@oid AND servicelinetype==@slt";
		}

		IQuery command = db.createQuery(sql);
		command.addParameter("@oid", officeID);
		if (sltype != UnsignedItemsFilter.ALL) {
			command.addParameter("@slt", sltype.ID);
		}

		IQueryResult cursor = db.execQuery(command);
		List<UnsignedOrders> orderList = fillListFromCursor(cursor);
		return orderList;
	}

	/**
	 * Returns the scalar count of UnsignedOrders rows with the given acid, which is 0 when there
	 * are none.
	 */
	public static int countForACID(IDatabase db, int acid) {
		String sql = "SELECT count(*) FROM UnsignedOrders WHERE acid=@acid";
		IQuery command = db.createQuery(sql);
		command.addParameter("@acid", acid);
		int count = db.execIntScalar(command);
		return count;
	}

	public static List<UnsignedOrders> loadForIDList(IDatabase db, List<Integer> ids) {
		// Utilities.join writes the ids into the IN list of the SQL text instead of binding them
		// as parameters, so no addParameter call follows.
		String sql = String.format("%s WHERE officeid IN (%s)",
				SelectUnsignedOrders, Utilities.join(ids));
		IQuery command = db.createQuery(sql);
		IQueryResult cursor = db.execQuery(command);
		List<UnsignedOrders> orderList = fillListFromCursor(cursor);
		return orderList;
	}



	/**
	 * Uses the database held from the constructor and returns every unsigned order that has a
	 * matching office, with no filter.
	 */
	public List<UnsignedOrders> loadAll() {
		IQuery command = _db.createQuery(SelectUnsignedOrders);
		IQueryResult cursor = _db.execQuery(command);
		List<UnsignedOrders> orderList = fillListFromCursor(cursor);
		return orderList;
	}
}
