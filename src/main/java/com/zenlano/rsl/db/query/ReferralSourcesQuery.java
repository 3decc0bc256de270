/*
 * Builds ReferralSources objects from two kinds of record, facilities and physician offices. It
 * either loads them through FacilitiesQuery and PhysicianOfficesQuery or reads UNION queries that
 * combine both tables with LocationsMapping. A grouptype of 0 marks a physician office and 1 marks
 * a facility, both in the SQL text and in the method branches. Every method is static and works on
 * the IDatabase passed in. The cursor-reading methods close their cursor before returning, except
 * loadAssignments, which hands its open result to the caller.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Facilities;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.lw.ReferralSources.ReferralSourceType;

import java.util.ArrayList;
import java.util.List;

public class ReferralSourcesQuery extends BaseQuery {
    @SuppressWarnings("cast")
    public ReferralSourcesQuery(IDatabase db) {
        super(db);
    }

    /**
     * UNION of the physician offices and facilities mapped to one location. The two halves must
     * return the same columns in the same order. So a facility row puts its name in both firstname
     * and lastname and returns null spid, and an office row returns null comments and
     * parentcompany. The WHERE tests on lm columns drop any row with no mapping, and ORDER BY
     * sorts the combined set by lastname, then firstname.
     */
    public static final String SelectByLocationID = "" +
            "SELECT " +
            "active AS active," +
            "address AS address," +
            "city AS city," +
            "fax AS fax," +
            "firstname AS firstname, " +
            "0 AS groupType ," +
            "lastname AS lastname," +
            "lm.locid AS locid," +
            "phone AS phone," +
            "poid AS groupid," +
            "spid AS spid," +
            "state AS state," +
            "zip AS zip," +
            "latitude AS latitude, " +
            "longitude AS longitude," +
            "null AS comments," +
            "null AS parentcompany " +
        "FROM PhysicianOffices as PO LEFT JOIN LocationsMapping lm " +
            "ON po.poid = lm.groupid " +
        "WHERE lm.grouptype = 0 AND lm.locid = @locid " +
        "UNION " +
        "SELECT " +
            "active AS active ," +
            "address AS address," +
            "city AS city," +
            "fax AS fax," +
            "name AS firstname, " +
            "1 AS groupType," +
            "name AS lastname," +
            "lm.locid AS locid," +
            "phone AS phone," +
            "faid AS groupid," +
            "null AS spid," +
            "state AS state," +
            "zip AS zip," +
            "latitude AS latitude," +
            "longitude AS longitude," +
            "comments AS comments," +
            "parentcompany AS parentcompany " +
        "FROM Facilities as F LEFT JOIN LocationsMapping lm " +
            "ON F.faid = lm.groupid " +
        "WHERE lm.grouptype = 1 AND lm.locid = @locid " +
        "ORDER BY lastname ASC, firstname ASC";


    /**
     * Each column is aliased to its own name so cursors can read it by that name. There is no
     * WHERE clause, so as written it selects every facility row.
     */
    public static final String SelectFacilities = "" +
            "SELECT " +
                "ROWID AS ROWID," +
                "active  AS active ," +
                "address AS address," +
                "city AS city," +
                "comments AS comments," +
                "faid AS faid," +
                "fax AS fax," +
                "groupType AS groupType," +
                "locid AS locid," +
                "name AS name," +
                "parentcompany AS parentcompany," +
                "phone AS phone," +
                "state AS state," +
                "zip AS zip, " +
                "latitude AS latitude, " +
                "longitude AS longitude " +
            "FROM Facilities as F ";


    /**
     * Same pattern as SelectFacilities, over PhysicianOffices. It returns firstname and lastname
     * instead of a single name, and spid instead of comments and parentcompany.
     */
    public static final String SelectPhysicianOffices = "" +
            "SELECT " +
                "ROWID AS ROWID," +
                "active AS active ," +
                "address AS address," +
                "city AS city," +
                "fax AS fax," +
                "firstname AS firstname," +
                "groupType  AS groupType ," +
                "lastname AS lastname," +
                "locid AS locid," +
                "phone AS phone," +
                "poid AS poid," +
                "spid AS spid," +
                "state AS state," +
                "zip AS zip," +
                "latitude AS latitude, " +
                "longitude AS longitude " +
            "FROM PhysicianOffices as PO ";


    /**
     * Obtain a ReferralSources object for the supplied ID.
     *
     * @param  id   The ID of the ReferralSources.
     *
     * @return null if not found.
     */
    public static ReferralSources loadForID(IDatabase db, int id) {
        // Facilities are tried first, so an id present in both tables resolves to the facility.
        // The physician office lookup runs only when no facility has that id.
        Facilities f = FacilitiesQuery.loadForID(db, id);
        // The -1 goes into the constructor slot right after the group id, for both record kinds.
        Integer refType = -1;

        if (f!=null)
        {

          // A facility has a single name, so the lastname slot gets null here. The comments and
          // parentcompany slots are filled from the facility.
          return new ReferralSources(

                              f.getROWID(),
                              ReferralSourceType.Facility,
                              f.getactive(),
                              f.getaddress(),
                              f.getcity(),
                              f.getfax(),
                              f.getname() ,
                              f.getgroupType(),
                              null,
                              f.getlocid(),
                              f.getphone(),
                              f.getfaid(),
                              refType,
                              f.getstate(),
                              f.getzip(),
                              f.getcomments(),
                              f.getparentcompany(),
                              f.getLatitude(),
                              f.getLongitude()
                  );
        }

        PhysicianOffices p = PhysicianOfficesQuery.loadForID(db, id);
        if (p!=null)
        {
          // A physician office has no comments or parentcompany, so those two slots get null.
          return new ReferralSources(

                                  p.getROWID(),
                                  ReferralSourceType.PhysicianOffice,
                                  p.getactive(),
                                  p.getaddress(),
                                  p.getcity(),
                                  p.getfax(),
                                  p.getfirstname(),
                                  p.getgroupType(),
                                  p.getlastname(),
                                  p.getlocid(),
                                  p.getphone(),
                                  p.getpoid(),
                                  refType,
                                  p.getstate(),
                                  p.getzip(),
                                  null,
                                  null,
                                  p.getLatitude(),
                                  p.getLongitude()

                      );
        }

        // Reached only when neither table returned a record for the id.
        return null;
    }

    /**
     *  Obtain a ReferralSources object for the supplied ID and ReferralType.
     * @param db
     * @param id
     * @param refType
     * @return The instantiated ReferralSources object or null if it cannot be found.
     **/
    public static ReferralSources loadForIDAndRefType(IDatabase db, int id, int refType) {
        // Placed in the same slot as refType in loadForID. The refType argument is used only to
        // choose the table and is not stored.
        Integer refTypeD = -1;

        // Only the value 1 selects the facilities table. Any other value, such as 0, 2 or -1,
        // falls to the physician office lookup.
        if (refType == 1) {
            Facilities f = FacilitiesQuery.loadForID(db, id);

            if (f!=null)
            {

              return new ReferralSources(

                                  f.getROWID(),
                                  ReferralSourceType.Facility,
                                  f.getactive(),
                                  f.getaddress(),
                                  f.getcity(),
                                  f.getfax(),
                                  f.getname() ,
                                  f.getgroupType(),
                                  null,
                                  f.getlocid(),
                                  f.getphone(),
                                  f.getfaid(),
                                  refTypeD,
                                  f.getstate(),
                                  f.getzip(),
                                  f.getcomments(),
                                  f.getparentcompany(),
                                  f.getLatitude(),
                                  f.getLongitude()
                      );
            }
        } else {
            PhysicianOffices p = PhysicianOfficesQuery.loadForID(db, id);
            if (p!=null)
            {
              return new ReferralSources(

                                      p.getROWID(),
                                      ReferralSourceType.PhysicianOffice,
                                      p.getactive(),
                                      p.getaddress(),
                                      p.getcity(),
                                      p.getfax(),
                                      p.getfirstname(),
                                      p.getgroupType(),
                                      p.getlastname(),
                                      p.getlocid(),
                                      p.getphone(),
                                      p.getpoid(),
                                      refTypeD,
                                      p.getstate(),
                                      p.getzip(),
                                      null,
                                      null,
                                      p.getLatitude(),
                                      p.getLongitude()
                          );
            }

        }

        // Returned when the chosen table has no record. Unlike loadForID, there is no fallback to
        // the other table.
        return null;
    }
    /**
     * Loads all the facilities and physiciansOffice as ReferralSources object from the database
     *
     * @param db  The database to read from.
     *
     * @return A list of ReferralSources objects from the database.  If no
     *         records can be found, then the list will be empty.
     */
    public static List<ReferralSources> loadAll(IDatabase db) {

        // Create a list
        List<ReferralSources> allRefrealSources = new ArrayList<ReferralSources>();

        // Get all facilities
        List<Facilities> allFacilities = FacilitiesQuery.loadAll(db);

        // Facilities are added first and physician offices after, each in the order its loadAll
        // returns them. The combined list is not sorted.
        for (Facilities facility: allFacilities)
        {
            // Here the facility name fills both the firstname and lastname slots. loadForID puts
            // null in lastname instead, so the two paths give different lastname values for the
            // same facility.
            ReferralSources r = new ReferralSources( facility.getROWID(),
                                                 ReferralSourceType.Facility,
                                                 facility.getactive(),
                                                 facility.getaddress(),
                                                 facility.getcity(),
                                                 facility.getfax(),
                                                 facility.getname(),
                                                 facility.getgroupType(),
                                                 facility.getname(),
                                                 facility.getlocid(),
                                                 facility.getphone(),
                                                 facility.getfaid(),
                                                 -1,
                                                 facility.getstate(),
                                                 facility.getzip(),
                                                 facility.getcomments(),
                                                 facility.getparentcompany(),
                                                 facility.getLatitude(),
                                                 facility.getLongitude());
            allRefrealSources.add(r);
        }

        // An empty result from either loadAll just adds nothing. The list is then empty only when
        // both tables are.
        List<PhysicianOffices> allPhysicianoffices = PhysicianOfficesQuery.loadAll(db);

        for (PhysicianOffices physicianOffice: allPhysicianoffices)

        {
            ReferralSources r = new ReferralSources( physicianOffice.getROWID(),
                                                 ReferralSourceType.PhysicianOffice,
                                                 physicianOffice.getactive(),
                                                 physicianOffice.getaddress(),
                                                 physicianOffice.getcity(),
                                                 physicianOffice.getfax(),
                                                 physicianOffice.getfirstname(),
                                                 physicianOffice.getgroupType(),
                                                 physicianOffice.getlastname(),
                                                 physicianOffice.getlocid(),
                                                 physicianOffice.getphone(),
                                                 physicianOffice.getpoid(),
                                                 -1,
                                                 physicianOffice.getstate(),
                                                 physicianOffice.getzip(),
                                                 null,
                                                 null,
                                                 physicianOffice.getLatitude(),
                                                 physicianOffice.getLongitude());
            allRefrealSources.add(r);
        }

        return allRefrealSources;
    }

    /**
     * Obtain all of ReferralSource objects for the supplied Location.
     *
     * @param db  The database to load the ReferralSource objects from.
     * @param status  (Not used.)
     *
     * @return A list of ReferralSource objects from the database related to the supplied LocationID.
     *         If no records can be found, then the list will be empty.
     */
    public static List<ReferralSources> loadForLocation(IDatabase db, HDateTime status, int locationID) {

        // Create a list
        List<ReferralSources> referralsScheduledForLocation = new ArrayList<ReferralSources>();

        // Physician offices and facilities mapped to the location
        String sql = SelectByLocationID;



        // Create the query object
        IQuery query = db.createQuery(sql);

        // The single @locid parameter is used in both halves of the UNION, so both halves filter
        // on the same location.
        query.addParameter("@locid", locationID);

        // Perform the query and obtain the cursor
        IQueryResult cursor = db.execQuery(query);

        // Each row becomes one ReferralSources with ROWID 0, because SelectByLocationID does not
        // select ROWID. A grouptype of 0 maps to PhysicianOffice and any other value to Facility.
        // groupid holds poid or faid depending on which half of the UNION produced the row.
        while (cursor.moveNext()) {
            ReferralSources r = new ReferralSources( 0,
                                                     cursor.getIntAt("grouptype")==0? ReferralSourceType.PhysicianOffice:ReferralSourceType.Facility ,
                                                     cursor.getCharAt("active"),
                                                     cursor.getStringAt("address"),
                                                     cursor.getStringAt("city"),
                                                     cursor.getStringAt("fax"),
                                                     cursor.getStringAt("firstname"),
                                                     cursor.getCharAt("grouptype"),
                                                     cursor.getStringAt("lastname"),
                                                     cursor.getIntAt("locid"),
                                                     cursor.getStringAt("phone"),
                                                     cursor.getIntAt("groupid"),
                                                     -1,
                                                     cursor.getStringAt("state"),
                                                     cursor.getStringAt("zip"),
                                                     cursor.getStringAt("comments"),
                                                     cursor.getStringAt("parentcompany"),
                                                     cursor.getDoubleAt("latitude"),
                                                     cursor.getDoubleAt("longitude"));

            // Rows are added in the query's lastname, firstname order, with facilities and offices
            // mixed together.
            referralsScheduledForLocation.add(r);
        }
        // The cursor is closed only after every row has been read into the list.
        cursor.close();

        return referralsScheduledForLocation;
    }

    // grp type 0 = pofficeid
    // grp type 1 = fa id

    /**
     * Return a text blob of the group value and type, for the textbox on top of the page.
     * @param db the database to load the group value from.
     * @param grpType the grouptype of the item.
     * @param grpVal the id of the item.
     * @return The text blob of the group
     */
    public static String getGroupText(IDatabase db, int grpType, int grpVal) {
        // Used in place of any null column so String.format never prints the text "null".
        String splitter = "";
        String sql;
        // Kept as the result when grpType is 0 or 1 but no row matches grpVal.
        String txt = "Unknown referral type!";
        // grpVal is an int formatted with %d, so the WHERE clause always gets a plain number.
        if (grpType == 0) {
            //poid
            sql = String.format(
                "SELECT firstname, lastname, city, address " +
                "FROM PhysicianOffices " +
                "WHERE (poid = %d)",
                grpVal);
        } else if (grpType == 1) {
            //fa id
            sql = String.format(
                "SELECT name, city, address " +
                "FROM Facilities " +
                "WHERE (faid = %d)",
                grpVal);
        } else {
            // Any grpType other than 0 or 1, including a negative value, returns this prompt
            // without querying the database.
            return "<Click to select REFERRAL SOURCE>";
        }

        IQueryResult cursor = db.execQuery(db.createQuery(sql));

        // Only the first matching row is used. Columns are read by position, following the SELECT
        // order of the branch chosen above.
        if (cursor.moveNext())
        {
            // Office text is lastname, comma, firstname, then city and address on separate lines.
            // For example, firstname A, lastname B, city C and address D give "B, A\nC\nD". A null
            // lastname gives ", A\nC\nD".
            if (grpType == 0) {
                //poid
                txt = String.format("%s, %s\n%s\n%s",
                                        (cursor.getStringAt(1)!=null?cursor.getStringAt(1):splitter),
                                        (cursor.getStringAt(0)!=null?cursor.getStringAt(0):splitter),
                                        (cursor.getStringAt(2)!=null?cursor.getStringAt(2):splitter),
                                        (cursor.getStringAt(3)!=null?cursor.getStringAt(3):splitter));
            } else if (grpType == 1) {
                //fa id
                txt = String.format("%s\n%s\n%s",
                                        (cursor.getStringAt(0)!=null?cursor.getStringAt(0):splitter),
                                        (cursor.getStringAt(1)!=null?cursor.getStringAt(1):splitter),
                                        (cursor.getStringAt(2)!=null?cursor.getStringAt(2):splitter));
            }
        }
        // Closed whether or not a row was found.
        cursor.close();
        return txt;
    }


  /**
   * Bridging the grouping table. For a grouping table and location, locates the rows in between.
   * @param database the database to load from
   * @param whereClause the where clause.
   * @param location  The location to check.
   * @return The cursor representing the query result.
   */
  public static IQueryResult loadAssignments(IDatabase database, String whereClause, String location) {
    // whereClause is pasted unchanged into both halves of the UNION, so it must be valid SQL
    // against both the po and fa tables and the lom and lo aliases. Placing the grouptype test
    // inside the LEFT JOIN condition keeps active records with no mapping, which then have null
    // locid, templocid and description. Facilities return '' as firstname and name as lastname, so
    // ORDER BY lastname sorts both kinds together.
    String sql = String.format("SELECT po.poid AS id, 0 AS grouptype, po.firstname, po.lastname, po.city, po.address, lom.locid, lom.templocid," +
                                   " lo.description" +
                               " FROM PhysicianOffices po" +
                               " LEFT JOIN LocationsMapping lom ON ((po.poid = lom.groupid) AND (lom.grouptype = 0))" +
                               " LEFT JOIN Locations lo ON (lom.locid = lo.locid)" +
                               " WHERE (%s) AND (po.active = 'Y')" +
                               " UNION" +
                               " SELECT fa.faid AS id, 1 AS grouptype, '' AS firstname, fa.name AS lastname, fa.city, fa.address, lom.locid, lom.templocid," +
                               " lo.description" +
                               " FROM Facilities fa" +
                               " LEFT JOIN LocationsMapping lom ON ((fa.faid = lom.groupid) AND (lom.grouptype = 1))" +
                               " LEFT JOIN Locations lo ON (lom.locid = lo.locid)" +
                               " WHERE (%s) AND (fa.active = 'Y')" +
                               " ORDER BY lastname",
            whereClause, whereClause);

    IQuery query = database.createQuery(sql);
    // The location value is bound only when the clause mentions lo.description. A caller filtering
    // on description must write the @location placeholder in its clause, and in any other case
    // location is ignored.
    if (whereClause.contains("lo.description"))
      query.addParameter("@location", location);

    // Returns the open cursor without reading or closing it, so the caller must close it.
    return database.execQuery(query);
  }
}
