/*
 * Lists the active payor types that have at least one active payor source for a given service line
 * type and branch. getPayorTypesByServiceLineTypeAndBranchCode runs against its database argument
 * and joins types through sources to branches. It maps the rows with fillListFromCursor and
 * fillFromCursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PayorTypes;

import java.util.ArrayList;
import java.util.List;

public class PayorTypesQuery extends BaseQuery {

	/**
	 * DISTINCT is needed because the join yields one row per matching source and branch link. For
	 * example, a type with three active sources in the branch gives three joined rows but only one
	 * result.
	 */
	public static final String SelectPayorTypes =
			"SELECT DISTINCT" +
					" PT.ROWID AS ROWID," +
					" PT.active AS active," +
					" PT.description AS description," +
					" PT.ptid AS ptid" +
					" FROM PayorTypes as PT ";

	public static final String JoinPayorSourcesAndPayorSourceBranches =
			"JOIN PayorSources as PS ON PT.ptid = PS.ptid " +
					"JOIN PayorSourceBranches as PSB ON PS.psid = PSB.psid ";

	public PayorTypesQuery(IDatabase database) {
		super(database);
	}

	public static PayorTypes fillFromCursor(IQueryResult cursor) {
		PayorTypes lw = new PayorTypes(
				cursor.getIntAt("ROWID"),
				cursor.getCharAt("active"),
				cursor.getStringAt("description"),
				cursor.getIntAt("ptid"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);

		return lw;
	}

	public static List<PayorTypes> fillListFromCursor(IQueryResult resultSet) {
		List<PayorTypes> list = new ArrayList<PayorTypes>(resultSet.getRowCount());
		while (resultSet.moveNext())
			list.add(fillFromCursor(resultSet));
		resultSet.close();
		return list;
	}

	public List<PayorTypes> getPayorTypesByServiceLineTypeAndBranchCode(int serviceLineTypeId, String branchCode, IDatabase database) {
		// A type appears only if the type, one of its sources and that source's branch link are
		// all active and match @sltid and @branchcode. A type whose description is exactly
		// 'Bereavement' is excluded.
		IQuery q = database.createQuery(SelectPayorTypes + JoinPayorSourcesAndPayorSourceBranches
				+ "WHERE PT.description NOT IN ('Bereavement') "
				+ "AND PT.active = 'Y' "
				+ "AND PS.active = 'Y' "
				+ "AND PSB.active = 'Y' "
				+ "AND PS.sltid = @sltid "
				+ "AND PSB.branchcode = @branchcode "
				+ "ORDER BY PT.description");
		q.addParameter("@sltid", serviceLineTypeId);
		q.addParameter("@branchcode", branchCode);
		return fillListFromCursor(database.execQuery(q));
	}
}
