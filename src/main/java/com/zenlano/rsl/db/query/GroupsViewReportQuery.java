/*
 * Builds parameterized SELECT queries for a group report and returns their raw results. Most
 * getters choose between a physician-office query when GroupType is 0 and a facility query for any
 * other value, bind the id and execute. The returned IQueryResult is not closed here, so reading
 * and closing it is up to the caller. The Calls insert and update statements are held as
 * constants, and no method here runs them.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

public class GroupsViewReportQuery extends BaseQuery {

    public GroupsViewReportQuery(IDatabase db) {
        super(db);
    }

    /**
     * Only active rows ('Y') come back; with SELECT * the column set follows the table.
     */
    public final static String SelectPhysicianOffices
            = "SELECT * FROM PhysicianOffices WHERE (poid = @id) AND (active = 'Y')";
    public final static String SelectFacilities
            = "SELECT * FROM Facilities WHERE (faid = @id) AND (active = 'Y')";
    /**
     * The facility counterpart is keyed on facid, not faid.
     */
    public final static String SelectPOCRMPriorities
            = "SELECT priority FROM PhysicianOfficesCRM WHERE (poid = @id)";
    /**
     * The LEFT JOINs keep an office that has no mapping or location, so an existing office yields
     * at least one row, with a null description when it is unmapped. grouptype 0 limits mappings
     * to physician offices.
     */
    public final static String SelectPOCRMLocations
            = "SELECT lo.description FROM PhysicianOffices po " +
              "LEFT JOIN LocationsMapping lom " +
              "ON ((po.poid = lom.groupid) AND (lom.grouptype = 0)) " +
              "LEFT JOIN Locations lo " +
              "ON (lom.locid = lo.locid) " +
              "WHERE (po.poid = @id)";
    public final static String SelectFacilitiesCRMPriorites
            = "SELECT priority FROM FacilitiesCRM WHERE (facid = @id)";
    /**
     * Same shape as the office query, with grouptype 1 selecting facility mappings.
     */
    public final static String SelectFacilitiesLocations
            = "SELECT lo.description FROM Facilities fa " +
              "LEFT JOIN LocationsMapping lom " +
              "ON ((fa.faid = lom.groupid) AND (lom.grouptype = 1)) " +
              "LEFT JOIN Locations lo " +
              "ON (lom.locid = lo.locid) " +
              "WHERE (fa.faid = @id)";
    public final static String SelectPhysicianContacts
            = "SELECT conid, title, firstname, lastname FROM PhysicianOfficesContacts " +
              "WHERE (groupid = @groupid) AND (recordActive = 'Y')";
    public final static String SelectFacilitiesContacts
            = "SELECT conid, title, firstname, lastname FROM FacilitiesContacts " +
              "WHERE (groupid = @groupid) AND (recordActive = 'Y')";
    /**
     * grouptype is fixed at 0, so only physician-office usage rows are returned.
     */
    public final static String SelectHCCUse
            = "SELECT role, firstname, lastname, lastsignin FROM HCCUse " +
              "WHERE (groupid = @groupid) AND (grouptype = 0)";
    public final static String SelectSpecialtiesDescriptions
            = "SELECT description FROM Specialties WHERE (spid = @spid)";
    public final static String SelectPhysicianOfficesGroupInfo
            = "SELECT firstname, lastname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";
    public final static String SelectFacilitiesGroupInfo
            = "SELECT name FROM Facilities WHERE (faid = @groupid)";


    /**
     * Any GroupType other than 0, including negative values, selects the facility query.
     */
    public static IQueryResult getAllByGroup(IDatabase db, int GroupType, int id) {
        IQuery query;
        if (GroupType == 0) {
            query = db.createQuery(GroupsViewReportQuery.SelectPhysicianOffices);
            query.addParameter("@id", id);
        } else {
            query = db.createQuery(GroupsViewReportQuery.SelectFacilities);
            query.addParameter("@id", id);
        }
        return db.execQuery(query);
    }

    public static IQueryResult getPriorities(IDatabase db, int GroupType, int id) {
        IQuery query;
        if (GroupType == 0) {
            query = db.createQuery(GroupsViewReportQuery.SelectPOCRMPriorities);
            query.addParameter("@id", id);
        } else {
            query = db.createQuery(GroupsViewReportQuery.SelectFacilitiesCRMPriorites);
            query.addParameter("@id", id);
        }
        return db.execQuery(query);
    }

    public static IQueryResult getLocations(IDatabase db, int GroupType, int id) {
        IQuery query;
        if (GroupType == 0) {
            query = db.createQuery(GroupsViewReportQuery.SelectPOCRMLocations);
            query.addParameter("@id", id);
        } else {
            query = db.createQuery(GroupsViewReportQuery.SelectFacilitiesLocations);
            query.addParameter("@id", id);
        }
        return db.execQuery(query);
    }

    /**
     * Argument order is (GroupId, GroupType), the reverse of getAllByGroup, getPriorities and
     * getLocations. Both are int, so swapped arguments compile without error.
     */
    public static IQueryResult getContacts(IDatabase db, int GroupId, int GroupType) {
        IQuery query;
        if (GroupType == 0) {
            query = db.createQuery(GroupsViewReportQuery.SelectPhysicianContacts);
            query.addParameter("@groupid", GroupId);
        } else {
            query = db.createQuery(GroupsViewReportQuery.SelectFacilitiesContacts);
            query.addParameter("@groupid", GroupId);
        }
        return db.execQuery(query);
    }

    /**
     * Takes no group type; the SQL itself restricts the rows to type 0.
     */
    public static IQueryResult getHCCUse(IDatabase db, int GroupId) {
        IQuery query = db.createQuery(GroupsViewReportQuery.SelectHCCUse);
        query.addParameter("@groupid", GroupId);
        return db.execQuery(query);
    }

    public static IQueryResult getSpecialtiesDescriptions(IDatabase db, int spid) {
        IQuery query = db.createQuery(GroupsViewReportQuery.SelectSpecialtiesDescriptions);
        query.addParameter("@spid", spid);
        return db.execQuery(query);
    }

    public static IQueryResult getGroupInfo(IDatabase db, int GroupId, int GroupType) {
        IQuery query;
        if (GroupType == 0) {
            query = db.createQuery(GroupsViewReportQuery.SelectPhysicianOfficesGroupInfo);
        } else {
            query = db.createQuery(GroupsViewReportQuery.SelectFacilitiesGroupInfo);
        }
        query.addParameter("@groupid", GroupId);
        return db.execQuery(query);
    }

    // Insert into Calls.
    public final static String InsertSalesPrograms
            = " INSERT INTO Calls " +
            "(acid,recordActive,caid,calldate,ctid,duration,endodometer,mileage,nomileage,officeid," +
            "officetype,primarycontactid,startodometer,status,transType) VALUES (" +
            "@acid,@active,@caid,@calldate,@ctid,@duration,@endodometer,@mileage,@nomileage,@officeid," +
            "@officetype,@primarycontactid,@startodometer,@status,@transtype)";

    // Update Calls.
    public final static String UpdateSalesPrograms
            = " UPDATE Calls SET acid=@acid,recordActive=@active,caid=@caid,calldate=@calldate,ctid=@ctid," +
            "duration=@duration,endodometer=@endodometer,mileage=@mileage,nomileage=@nomileage," +
            "officeid=@officeid,officetype=@officetype,primarycontactid=@primarycontactid," +
            "startodometer=@startodometer,status=@status,transType=@transtype WHERE ROWID = @ROWID";

}
