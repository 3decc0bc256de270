/*
 * Loads diagnosis rows into Diagnoses objects, either one by its did or a filtered, sorted and
 * capped list for one ICD version. Every query starts from the shared SelectDiagnoses column list,
 * adds a WHERE clause and bound parameters, runs through an IDatabase, and passes the cursor to
 * fillFromCursor or fillListFromCursor. The static loader takes the database as an argument, while
 * loadDiagnoses uses the one given to the constructor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.interfaces.constants.ICDVersions;

import java.util.ArrayList;
import java.util.List;

public class DiagnosesQuery extends BaseQuery {
    /**
     * The aliases are the names fillFromCursor reads back, so renaming a column here means
     * renaming it there too. The trailing space lets callers append a WHERE clause directly.
     */
    public static final String SelectDiagnoses = "SELECT ROWID AS ROWID,description AS description,did AS did,gender  AS gender ,hhfreqused  AS hhfreqused ,hospicefreqused  AS hospicefreqused ,icdcode AS icdcode, ICDVersionID AS ICDVersionID FROM Diagnoses as D ";

    public DiagnosesQuery(IDatabase db) {
        super(db);
    }

    public static Diagnoses fillFromCursor(IQueryResult cur) {
        Diagnoses t = new Diagnoses(
                cur.getIntAt("ROWID"),
                cur.getStringAt("description"),
                cur.getIntAt("did"),
                cur.getCharAt("gender"),
                cur.getCharAt("hhfreqused"),
                cur.getCharAt("hospicefreqused"),
                cur.getStringAt("icdcode"),
                cur.getIntAt("ICDVersionID"));
        // Rows read straight from the table are flagged UNCHANGED, since their values match what
        // is stored.
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    public static List<Diagnoses> fillListFromCursor(IQueryResult cur) {
        // The row count only presizes the list. The cursor is closed after the loop, so callers
        // must not read it again.
        List<Diagnoses> items = new ArrayList<>(cur.getRowCount());

        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }

        cur.close();
        return items;
    }

    public static Diagnoses loadDiagnosis(IDatabase db, int diagnosisID) {
        final String query = String.format("%s WHERE did=@did", SelectDiagnoses);
        final IQuery qry = db.createQuery(query);
        qry.addParameter("@did", diagnosisID);
        final IQueryResult cur = db.execQuery(qry);
        Diagnoses write = null;
        // Only the first matching row is read. The result is null when no row has this did, and
        // the cursor is closed either way.
        if (cur.hasRows()) {
            cur.moveNext();
            write = fillFromCursor(cur);
        }
        cur.close();
        return write;
    }

    /**
     * The Filter numbers are not read by loadDiagnoses, which switches on the constant itself. All
     * adds no condition.
     */
    public enum FrequentFilter {
        All(0),
        HomeHealth(1),
        Hospice(2);

        public final int Filter;

        FrequentFilter(int filter) {
            Filter = filter;
        }
    }

    public enum SearchByType {
        ICD_CODE(0, "ICD Code"),
        ICD_DESCRIPTION(1, "Description");

        public final int ID;
        public final String Description;

        SearchByType(int id, String description) {
            this.ID = id;
            this.Description = description;
        }

        /**
         * Matches the display text case-insensitively, so "description" gives ICD_DESCRIPTION. It
         * returns null for null, empty or unknown text.
         */
        public static SearchByType findByDescription(String description) {
            if (!Utilities.isNullOrEmpty(description)) {
                for (SearchByType val : values()) {
                    if (description.equalsIgnoreCase(val.Description)) {
                        return val;
                    }
                }
            }
            return null;
        }
    }

    public List<Diagnoses> loadDiagnoses(ICDVersions icdVersion, FrequentFilter filter, SearchByType searchBy, String searchText) {

        if (icdVersion == null) {
            throw new RuntimeException("icdVersion cannot be null.");
        }

        final StringBuilder queryStr = new StringBuilder(SelectDiagnoses);
        queryStr.append(" WHERE ICDVersionID = @icdVersionId");

        // filter and searchBy must be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch (filter) {
            case HomeHealth:
                queryStr.append(" AND hhfreqused='Y'");
                break;
            case Hospice:
                queryStr.append(" AND hospicefreqused='Y'");
                break;
        }

        String likeClause = null;
        // Search text is escaped and wrapped in % on both sides, which makes it a match anywhere
        // in the column. ESCAPE '~' makes ~ the escape character the database applies to that
        // pattern.
        switch (searchBy) {
            case ICD_CODE: {
                if (!Utilities.isNullOrEmpty(searchText)) {
                    likeClause = "%" + Utilities.escapeLikeClauseText(searchText) + "%";
                    queryStr.append(" AND ICDCode LIKE @searchExpr ESCAPE '~' ");
                }
                queryStr.append(" ORDER BY ICDCode ASC");
                break;
            }
            case ICD_DESCRIPTION:
            // Any searchBy value other than ICD_CODE falls through to description search and
            // description order.
            default: {
                if (!Utilities.isNullOrEmpty(searchText)) {
                    likeClause = "%" + Utilities.escapeLikeClauseText(searchText) + "%";
                    queryStr.append(" AND Description LIKE @searchExpr ESCAPE '~' ");
                }
                queryStr.append(" ORDER BY Description ASC");
                break;
            }
        }

        // Results are capped at 200 rows when there is no search text and at 500 when there is.
        if (Utilities.isNullOrEmpty(searchText)) {
            queryStr.append(" LIMIT 200");
        } else {
            queryStr.append(" LIMIT 500");
        }
        
        final IQuery qry = this._db.createQuery(queryStr.toString());
        qry.addParameter("@icdVersionId", icdVersion.ID);
        // The parameter is bound only when the LIKE condition was appended, which keeps the
        // placeholder and its value in step.
        if (!Utilities.isNullOrEmpty(likeClause)) {
            qry.addParameter("@searchExpr", likeClause);
        }

        final IQueryResult cur = this._db.execQuery(qry);

        return fillListFromCursor(cur);
    }

}
