/*
 * Finds active payor sources for a given service line type, branch and payor type.
 * getPayorSourcesByServiceLineTypeBranchCodeAndPayorType joins the select to PayorSourceBranches
 * and filters it. It runs on the database passed in, not the one given to the constructor, and
 * maps the rows through fillListFromCursor and fillFromCursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PayorSources;

import java.util.ArrayList;
import java.util.List;

public class PayorSourcesQuery extends BaseQuery {

	/**
	 * DISTINCT collapses repeats when the branch join matches more than one PayorSourceBranches
	 * row for the same source and branch code.
	 */
	public static final String SelectPayorSources = "SELECT " +
			"DISTINCT PS.ROWID AS ROWID," +
			" PS.psid AS psid," +
			" PS.ptid AS ptid," +
			" PS.description AS description," +
			" PS.sltid AS sltid," +
			" PS.active AS active" +
			" FROM PayorSources AS PS ";

	/**
	 * The join ends with a space so the WHERE clause can follow it directly.
	 */
	public static final String JoinPayorSourceBranches =
			"JOIN PayorSourceBranches as PSB ON PS.psid = PSB.psid ";

	public PayorSourcesQuery(IDatabase database) {
		super(database);
	}

	public static PayorSources fillFromCursor(IQueryResult cursor) {
		PayorSources lw = new PayorSources(
				cursor.getIntAt("ROWID"),
				cursor.getIntAt("psid"),
				cursor.getIntAt("ptid"),
				cursor.getStringAt("description"),
				cursor.getIntAt("sltid"),
				cursor.getCharAt("active"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);

		return lw;
	}

	public static List<PayorSources> fillListFromCursor(IQueryResult resultSet) {
		List<PayorSources> list = new ArrayList<PayorSources>(resultSet.getRowCount());
		while (resultSet.moveNext())
			list.add(fillFromCursor(resultSet));
		resultSet.close();
		return list;
	}

	public List<PayorSources> getPayorSourcesByServiceLineTypeBranchCodeAndPayorType(
			int serviceLineTypeId,
			String branchCode,
			Integer payorTypeId,
			IDatabase database) {
		// Both the source and its branch link must be active ('Y'). NOT LIKE '%NON%ADMIT%' drops
		// any description containing NON followed later by ADMIT, such as "NON-ADMIT" or "NON
		// ADMIT PAYOR". Results are sorted by description.
		IQuery q = database.createQuery(SelectPayorSources + JoinPayorSourceBranches
				+ "WHERE PS.sltid = @sltid "
				+ "AND PSB.branchcode = @branchcode "
				+ "AND PS.ptid = @ptid "
				+ "AND PS.active = 'Y' "
				+ "AND PSB.active = 'Y' "
				+ "AND PS.description NOT LIKE '%NON%ADMIT%' "
				+ "ORDER BY PS.description");
		q.addParameter("@sltid", serviceLineTypeId);
		q.addParameter("@branchcode", branchCode);
		q.addParameter("@ptid", payorTypeId);
		return fillListFromCursor(database.execQuery(q));
	}
}
