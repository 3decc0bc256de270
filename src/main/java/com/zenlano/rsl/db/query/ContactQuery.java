/*
 * Reads and writes contact records kept in two parallel tables, PhysicianOfficesContacts and
 * FacilitiesContacts, and presents both through the one Contact type. SQL templates hold a %s for
 * the table, which getQuery fills from an office-type code, while deletes pick the table through
 * getTableName. Some loaders run SQL and turn each cursor row into a Contact in fillFromCursor;
 * others call FacilitiesContactsQuery or PhysicianOfficesContactsQuery and copy every field of the
 * returned row object into a new Contact. Writes go through saveLW, which acts on each Contact's
 * LW state and then marks it UNCHANGED.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.FacilitiesContacts;
import com.zenlano.rsl.db.lw.PhysicianOfficesContacts;
import com.zenlano.rsl.interfaces.constants.ContactType;
import com.zenlano.rsl.interfaces.constants.GroupType;
import com.zenlano.rsl.interfaces.constants.OfficeType;
import com.zenlano.rsl.interfaces.constants.SpecialDateType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every method here is static and takes the database as an argument, so the instance made by the
 * constructor holds nothing these methods use.
 */
public class ContactQuery extends RSLBaseQuery
{
    public ContactQuery(final IDatabase db)
    {
        super(db);
    }

    /**
     * Reads from the table chosen by officeType, limited to rows whose recordActive is 'Y'. The
     * WHERE clause is appended directly, which works because SelectContacts ends with a space
     * after the table alias.
     */
    public static Contact getContacts(final IDatabase db, final int officeType)
    {
        final IQuery query = db.createQuery(getQuery(SelectContacts, officeType) + "WHERE recordActive = 'Y'");
        final IQueryResult cursor = db.execQuery(query);

        // The cursor is advanced to the first row before it is read, and only one Contact is
        // returned even when several rows match. If no row matches, the result is null.
        final Contact contacts = cursor.moveNext() ? fillFromCursor(cursor, officeType) : null;
        // The cursor is closed both when a row was found and when none was.
        cursor.close();
        return contacts;

    }

    /**
     * Returns one more than the largest conid in the chosen table; for example, a highest conid of
     * 41 gives 42.
     */
    public static int getMaxConId(final IDatabase db, int officeType)
    {
        final String query = getQuery(SelectMaxConId, officeType);
        return db.execIntScalar(db.createQuery(query)) + 1;
    }

    public static Contact getContact(final IDatabase db, final int officeType, int contactId)
    {
        final Contact contact;

        // SelectContactById already ends with "WHERE conid = @conid ", so the active filter is
        // joined with AND, and its trailing space keeps the two clauses apart.
        final IQuery query = db.createQuery(getQuery(SelectContactById, officeType) + "AND recordActive = 'Y'");

        // Binds the id to the @conid placeholder; for example, contactId 7 matches only the row
        // whose conid is 7, and then only if it is active.
        query.addParameter("@conid", contactId);
        final IQueryResult result = db.execQuery(query);

        contact = result.moveNext() ? fillFromCursor(result, officeType) : null;
        result.close();

        return contact;
    }


    /**
     * Fills the %s in a template with the contact table for the office type:
     * OfficeType.PhysicianOffice.Code gives PhysicianOfficesContacts and OfficeType.Facility.Code
     * gives FacilitiesContacts. Any other code returns the text "INVALID TABLE TYPE" in place of
     * SQL, and the callers in this class pass that text to the database as it is.
     */
    private static String getQuery(final String query, final int officeType)
    {
        if (officeType == OfficeType.PhysicianOffice.Code)
            return String.format(query, "PhysicianOfficesContacts");
        else if (officeType == OfficeType.Facility.Code)
            return String.format(query, "FacilitiesContacts");
        
        return "INVALID TABLE TYPE";
    }

    /**
     * Turns every remaining row of a cursor into a Contact marked UNCHANGED, in cursor order. Rows
     * are read from the cursor's current position, so a row the caller has already moved past is
     * not included.
     */
    public static List<Contact> fillListFromCursor(final IQueryResult result, final int officeType)
    {
        // The row count is used only as the list's starting capacity.
        final List<Contact> ret = new ArrayList<Contact>(result.getRowCount());

        while (result.moveNext())
        {
            ret.add(fillFromCursor(result, officeType));
        }

        // Closes the cursor it was given, so the caller must not read from it after this call.
        result.close();

        return ret;
    }

    /**
     * Saves one contact according to its LW state: NEW inserts a row, CHANGED deletes the old row
     * and inserts a new one, and DELETED removes the row. officeType must be the same code that
     * was used to load the contact, because it selects the table.
     */
    public static int saveLW(final IDatabase db, final int officeType, final Contact contact)
    {
        final BaseQuery query = new BaseQuery(db);

        switch (contact.getLWState())
        {
        case NEW:
            // Each key matches a placeholder in InsertContact, one for each of its 31 columns.
            // ROWID is not bound because the insert does not supply it.
            final HashMap<String, Object> newParams = new HashMap<String, Object>();
            newParams.put("@active", contact.getactive());
            newParams.put("@anniversary", contact.getanniversary());
            newParams.put("@besttime", contact.getbesttime());
            newParams.put("@birthday", contact.getbirthday());
            newParams.put("@children", contact.getchildren());
            newParams.put("@companion", contact.getcompanion());
            newParams.put("@conid", contact.getconid());
            newParams.put("@ctid", contact.getctid());
            newParams.put("@date1", contact.getdate1());
            newParams.put("@date1desc", contact.getdate1desc());
            newParams.put("@date2", contact.getdate2());
            newParams.put("@date2desc", contact.getdate2desc());
            newParams.put("@education", contact.geteducation());
            newParams.put("@email", contact.getemail());
            newParams.put("@extension", contact.getextension());
            newParams.put("@firstname", contact.getfirstname());
            newParams.put("@foods", contact.getfoods());
            newParams.put("@groupid", contact.getgroupid());
            newParams.put("@hobbies", contact.gethobbies());
            newParams.put("@homephone", contact.gethomephone());
            newParams.put("@lastname", contact.getlastname());
            newParams.put("@mobilephone", contact.getmobilephone());
            newParams.put("@notes", contact.getnotes());
            newParams.put("@prid", contact.getprid());
            newParams.put("@professionalOrg", contact.getprofessionalOrg());
            newParams.put("@restaurants", contact.getrestaurants());
            newParams.put("@schedule", contact.getschedule());
            newParams.put("@title", contact.gettitle());
            newParams.put("@transType", contact.gettransType());
            newParams.put("@voiddate", contact.getvoiddate());
            newParams.put("@workphone", contact.getworkphone());
            // The value returned by insertRow is cast to int and stored as the contact's ROWID,
            // which the CHANGED and DELETED paths later use to find the row.
            contact.setROWID((int)query.insertRow(getQuery(InsertContact, officeType), newParams));
            break;
        case CHANGED:
            // Holds the same 31 bindings as the NEW case, because a changed contact is written
            // back through InsertContact as well.
            final HashMap<String, Object> changedParams = new HashMap<String, Object>();
            changedParams.put("@active", contact.getactive());
            changedParams.put("@anniversary", contact.getanniversary());
            changedParams.put("@besttime", contact.getbesttime());
            changedParams.put("@birthday", contact.getbirthday());
            changedParams.put("@children", contact.getchildren());
            changedParams.put("@companion", contact.getcompanion());
            changedParams.put("@conid", contact.getconid());
            changedParams.put("@ctid", contact.getctid());
            changedParams.put("@date1", contact.getdate1());
            changedParams.put("@date1desc", contact.getdate1desc());
            changedParams.put("@date2", contact.getdate2());
            changedParams.put("@date2desc", contact.getdate2desc());
            changedParams.put("@education", contact.geteducation());
            changedParams.put("@email", contact.getemail());
            changedParams.put("@extension", contact.getextension());
            changedParams.put("@firstname", contact.getfirstname());
            changedParams.put("@foods", contact.getfoods());
            changedParams.put("@groupid", contact.getgroupid());
            changedParams.put("@hobbies", contact.gethobbies());
            changedParams.put("@homephone", contact.gethomephone());
            changedParams.put("@lastname", contact.getlastname());
            changedParams.put("@mobilephone", contact.getmobilephone());
            changedParams.put("@notes", contact.getnotes());
            changedParams.put("@prid", contact.getprid());
            changedParams.put("@professionalOrg", contact.getprofessionalOrg());
            changedParams.put("@restaurants", contact.getrestaurants());
            changedParams.put("@schedule", contact.getschedule());
            changedParams.put("@title", contact.gettitle());
            changedParams.put("@transType", contact.gettransType());
            changedParams.put("@voiddate", contact.getvoiddate());
            changedParams.put("@workphone", contact.getworkphone());

            // A changed contact is saved by deleting its row and inserting a fresh one, not by
            // running UpdateContact. getQuery("%s", officeType) yields only the table name, which
            // deleteRow needs here. The new ROWID from this insert is stored back on the
            // contact, as in the NEW case.
            query.deleteRow(contact.getROWID(),getQuery("%s", officeType));
            contact.setROWID((int)query.insertRow(getQuery(InsertContact, officeType), changedParams));
            break;
        case DELETED:
            // Picks the table with getTableName, which compares officeType to the literals 0 and 1
            // rather than to the OfficeType codes used by getQuery. It passes the row's ROWID and
            // transType to the inherited deleteRow.
            deleteRow(db, contact.getROWID(), contact.gettransType(), getTableName(officeType));
            break;
        // UNCHANGED contacts, and any other state, reach no database call.
        default:
            break;
        }

        // Set the LW State of the Contact
        contact.setLWState(LWBase.LWStates.UNCHANGED);

        // The LW state has just been reset to UNCHANGED on every branch, DELETED included. The
        // method returns the contact's conid, not its ROWID; for example, a NEW contact with conid
        // 42 returns 42 whatever ROWID the insert produced.
        return contact.getconid();
    }

    /**
     * A null contact is skipped. officeType is unboxed for getTableName, so a null officeType
     * throws NullPointerException.
     */
    public static void deleteContact(IDatabase db, Contact contact, Integer officeType)
    {
        if (contact != null)
            deleteRow(db, contact.getROWID(),contact.gettransType(),getTableName(officeType));
    }

    /**
     * Loads the contact first to get its ROWID and transType. An id with no matching row leaves
     * the database unchanged.
     */
    public static void deleteContact(IDatabase db, Integer conId, Integer officeType)
    {
        // loadForId chooses its table by comparing officeType with GroupType.Facility.ID, while
        // the delete below chooses it with getTableName.
        Contact contact = loadForId(db, conId, officeType);
        if (contact != null)
            deleteRow(db, contact.getROWID(),contact.gettransType(),getTableName(officeType));
    }

    /**
     * Call saveLW for each Contacts object in the list; objects whose LWState is DELETED
     * are removed from the list afterwards.
     * <Br><br>
     * OfficeType is required for proper table identification.
     *
     * @param db
     * @param officeType
     * @param contacts
     */
    public static void saveLWList(final IDatabase db, final Integer officeType, final List<Contact> contacts)
    {
        // Deleted contacts must be recorded before saveLW runs, because saveLW resets every
        // contact's state to UNCHANGED and the DELETED mark would otherwise be lost.
        final List<Contact> toRemove = new ArrayList<Contact>();

        for (final Contact contact : contacts)
        {
            if (contact.getLWState() == LWBase.LWStates.DELETED)
                toRemove.add(contact);
            ContactQuery.saveLW(db,officeType,contact);
        }

        // Removal waits until the loop has ended, because removing items from the usual java.util
        // lists while iterating them with for-each throws ConcurrentModificationException. Each
        // call removes only the first matching entry.
        for (int i = 0; i < toRemove.size() ; i++)
            contacts.remove(toRemove.get(i));
    }

    /**
     * Looks up one contact by conid. An officeType equal to GroupType.Facility.ID reads the
     * facility table and any other value reads the physician office table. Returns null when no
     * row is found.
     */
    public static Contact loadForId(final IDatabase db, final int conId, final int officeType)
    {
        Contact ret = null;

        FacilitiesContacts fc;
        PhysicianOfficesContacts poc;
        
        if (officeType == GroupType.Facility.ID)
        {
            fc = FacilitiesContactsQuery.loadForID(db,conId);

            if (fc != null)
            {
                // Copies every column into the Contact constructor in the same order
                // fillFromCursor uses. No contact type is set on this path.
                ret = new Contact(fc.getROWID(), fc.getactive(), fc.getanniversary(), fc.getbesttime(), fc.getbirthday(), fc.getchildren(), fc.getcompanion(), fc.getconid(), fc.getctid(), fc.getdate1(), fc.getdate1desc(), fc.getdate2(), fc.getdate2desc(), fc.geteducation(), fc.getemail(), fc.getextension(), fc.getfirstname(), fc.getfoods(), fc.getgroupid(), fc.gethobbies(), fc.gethomephone(), fc.getlastname(), fc.getmobilephone(), fc.getnotes(), fc.getprid(), fc.getprofessionalOrg(), fc.getrestaurants(), fc.getschedule(), fc.gettitle(), fc.gettransType(), fc.getvoiddate(), fc.getworkphone());
                // A freshly loaded contact matches its row, so it is marked UNCHANGED and a later
                // saveLW writes nothing for it until it is changed.
                ret.setLWState(LWBase.LWStates.UNCHANGED);
            }
        }
        else
        {
            poc = PhysicianOfficesContactsQuery.loadForID(db,conId);

            if (poc != null)
            {
                ret = new Contact(poc.getROWID(), poc.getactive(), poc.getanniversary(), poc.getbesttime(), poc.getbirthday(), poc.getchildren(), poc.getcompanion(), poc.getconid(), poc.getctid(), poc.getdate1(), poc.getdate1desc(), poc.getdate2(), poc.getdate2desc(), poc.geteducation(), poc.getemail(), poc.getextension(), poc.getfirstname(), poc.getfoods(), poc.getgroupid(), poc.gethobbies(), poc.gethomephone(), poc.getlastname(), poc.getmobilephone(), poc.getnotes(), poc.getprid(), poc.getprofessionalOrg(), poc.getrestaurants(), poc.getschedule(), poc.gettitle(), poc.gettransType(), poc.getvoiddate(), poc.getworkphone());
                ret.setLWState(LWBase.LWStates.UNCHANGED);
            }
        }

        return ret;
    }

    /**
     * Loads a list of all of the Contacts for an Office.
     *
     * Be sure to check the OfficeType passed in to retrieve the correct contacts.
     *
     * @param db
     * @param officeId
     * @param officeType
     * @return
     */
    public static List<Contact> loadForOfficeId(final IDatabase db, final int officeId, final int officeType)
    {
        // Starts empty, so an office with no contacts gives an empty list rather than null.
        final List<Contact> ret = new ArrayList<Contact>();

        // As in loadForId, only GroupType.Facility.ID selects the facility table, and every other
        // value falls through to physician office contacts.
        if (officeType == GroupType.Facility.ID)
        {
            List<FacilitiesContacts> fc = FacilitiesContactsQuery.loadForGroupID(db,officeId);

            for (FacilitiesContacts f : fc)
            {
                // The UNCHANGED state is set on the loaded row object, not on the Contact built
                // from it.
                f.setLWState(LWBase.LWStates.UNCHANGED);
                ret.add(new Contact(f.getROWID(), f.getactive(), f.getanniversary(), f.getbesttime(), f.getbirthday(), f.getchildren(), f.getcompanion(), f.getconid(), f.getctid(), f.getdate1(), f.getdate1desc(), f.getdate2(), f.getdate2desc(), f.geteducation(), f.getemail(), f.getextension(), f.getfirstname(), f.getfoods(), f.getgroupid(), f.gethobbies(), f.gethomephone(), f.getlastname(), f.getmobilephone(), f.getnotes(), f.getprid(), f.getprofessionalOrg(), f.getrestaurants(), f.getschedule(), f.gettitle(), f.gettransType(), f.getvoiddate(), f.getworkphone()));
            }
        }
        else
        {
            List<PhysicianOfficesContacts> pc = PhysicianOfficesContactsQuery.loadForGroupID(db,officeId);

            for (PhysicianOfficesContacts p : pc)
            {
                p.setLWState(LWBase.LWStates.UNCHANGED);
                ret.add(new Contact(p.getROWID(), p.getactive(), p.getanniversary(), p.getbesttime(), p.getbirthday(), p.getchildren(), p.getcompanion(), p.getconid(), p.getctid(), p.getdate1(), p.getdate1desc(), p.getdate2(), p.getdate2desc(), p.geteducation(), p.getemail(), p.getextension(), p.getfirstname(), p.getfoods(), p.getgroupid(), p.gethobbies(), p.gethomephone(), p.getlastname(), p.getmobilephone(), p.getnotes(), p.getprid(), p.getprofessionalOrg(), p.getrestaurants(), p.getschedule(), p.gettitle(), p.gettransType(), p.getvoiddate(), p.getworkphone()));
            }
        }

        return ret;
    }

    /**
     * Loads every contact of one table and tags each Contact with the given type. Only
     * ContactType.FacilityContact reads the facility table; any other type, null included, reads
     * the physician office table.
     */
    public static List<Contact> loadAllForContactType(final IDatabase db, final ContactType type)
    {
        final List<Contact> ret = new ArrayList<Contact>();

        if (type == ContactType.FacilityContact)
        {
            List<FacilitiesContacts> fc = FacilitiesContactsQuery.loadAll(db);

            for (FacilitiesContacts f : fc)
            {
                f.setLWState(LWBase.LWStates.UNCHANGED);
                Contact c = new Contact(f.getROWID(), f.getactive(), f.getanniversary(), f.getbesttime(), f.getbirthday(), f.getchildren(), f.getcompanion(), f.getconid(), f.getctid(), f.getdate1(), f.getdate1desc(), f.getdate2(), f.getdate2desc(), f.geteducation(), f.getemail(), f.getextension(), f.getfirstname(), f.getfoods(), f.getgroupid(), f.gethobbies(), f.gethomephone(), f.getlastname(), f.getmobilephone(), f.getnotes(), f.getprid(), f.getprofessionalOrg(), f.getrestaurants(), f.getschedule(), f.gettitle(), f.gettransType(), f.getvoiddate(), f.getworkphone());
                // Setting the type lets callers of the combined list in loadAll tell which table
                // each contact came from.
                c.setContactType(type);
                ret.add(c);

            }
        }
        else
        {
            List<PhysicianOfficesContacts> pc = PhysicianOfficesContactsQuery.loadAll(db);

            for (PhysicianOfficesContacts p : pc)
            {
                p.setLWState(LWBase.LWStates.UNCHANGED);
                Contact c = new Contact(p.getROWID(), p.getactive(), p.getanniversary(), p.getbesttime(), p.getbirthday(), p.getchildren(), p.getcompanion(), p.getconid(), p.getctid(), p.getdate1(), p.getdate1desc(), p.getdate2(), p.getdate2desc(), p.geteducation(), p.getemail(), p.getextension(), p.getfirstname(), p.getfoods(), p.getgroupid(), p.gethobbies(), p.gethomephone(), p.getlastname(), p.getmobilephone(), p.getnotes(), p.getprid(), p.getprofessionalOrg(), p.getrestaurants(), p.getschedule(), p.gettitle(), p.gettransType(), p.getvoiddate(), p.getworkphone());
                c.setContactType(type);
                ret.add(c);
            }
        }

        return ret;
    }

    /**
     * Loads all contacts for the app: physician office contacts first, then facility contacts.
     *
     * @param db
     * @return
     */
    public static List<Contact> loadAll(final IDatabase db)
    {
        // The facility contacts are loaded first but end up last: they are appended to the
        // physician office list, and that list is the one returned.
        final List<Contact> ret = loadAllForContactType(db, ContactType.FacilityContact);
        final List<Contact> more = loadAllForContactType(db, ContactType.PhysicianOfficeContact);

        for (Contact c : ret)
            more.add(c);

        return more;
    }

    public static List<Contact> loadForIDList(final IDatabase db, final List<Integer> ids, final int officeType)
    {
        // Joined ids are placed directly into the SQL text with String.format rather than bound as
        // parameters.
        final String toLoad = Utilities.join(ids);
        final IQuery query = db.createQuery(getQuery(SelectContacts, officeType) + String.format("WHERE conid IN (%s)", toLoad));
        final IQueryResult cursor = db.execQuery(query);
        // fillListFromCursor closes the cursor, so nothing is left open here. Unlike getContacts,
        // this query does not filter on recordActive.
        final List<Contact> ret = fillListFromCursor(cursor,officeType);
        return ret;
    }

    /**
     * Builds a Contact from the cursor's current row without moving or closing the cursor, so the
     * caller must have called moveNext first. Columns are read by the alias names in
     * SelectContacts; for example, the recordActive column is read here as "active", and renaming
     * an alias there breaks this read.
     */
    public static Contact fillFromCursor(final IQueryResult result, final int officeType)
    {
        final Contact ret = new Contact(result.getIntAt(
                "ROWID"),
                result.getCharAt("active"),
                result.getDateTimeAt("anniversary"),
                result.getStringAt("besttime"),
                result.getDateTimeAt("birthday"),
                result.getStringAt("children"),
                result.getStringAt("companion"),
                result.getIntAt("conid"),
                result.getIntAt("ctid"),
                result.getDateTimeAt("date1"),
                result.getStringAt("date1desc"),
                result.getDateTimeAt("date2"),
                result.getStringAt("date2desc"),
                result.getStringAt("education"),
                result.getStringAt("email"),
                result.getStringAt("extension"),
                result.getStringAt("firstname"),
                result.getStringAt("foods"),
                result.getIntAt("groupid"),
                result.getStringAt("hobbies"),
                result.getStringAt("homephone"),
                result.getStringAt("lastname"),
                result.getStringAt("mobilephone"),
                result.getStringAt("notes"),
                result.getIntAt("prid"),
                result.getStringAt("professionalOrg"),
                result.getStringAt("restaurants"),
                result.getStringAt("schedule"),
                result.getStringAt("title"),
                result.getCharAt("transType"),
                result.getDateTimeAt("voiddate"),
                result.getStringAt("workphone"));

        ret.setLWState(LWBase.LWStates.UNCHANGED);
        return ret;
    }

    /**
     * Returns an open cursor of summary rows that the caller must close. It returns null when
     * either argument is null or the office type matches neither code.
     */
    public static IQueryResult loadContactItems(final IDatabase db, final Integer groupId, final Integer officeType)
    {
        IQuery query;

        if (officeType == null || groupId == null)
            return null;

        // Joins each contact to ContactTypes through ctid to get its description, and keeps only
        // active contacts of the group. A contact whose ctid has no ContactTypes row is left out
        // by the inner join.
        if (officeType == OfficeType.PhysicianOffice.Code)
            query = db.createQuery("SELECT poc.conid as conid, poc.title as title, poc.firstname as firstname, poc.lastname as lastname, ct.description as description FROM PhysicianOfficesContacts poc JOIN ContactTypes ct ON poc.ctid = ct.id WHERE (poc.groupid = @groupid) AND (poc.recordActive = 'Y')");
        else if (officeType == OfficeType.Facility.Code)
            query = db.createQuery("SELECT fc.conid as conid, fc.title AS title, fc.firstname as firstname, fc.lastname as lastname, ct.description as description FROM FacilitiesContacts fc JOIN ContactTypes ct ON fc.ctid = ct.id WHERE (fc.groupid = @groupid) AND (fc.recordActive = 'Y')");
        else
            return null;

        // A single @groupid binding serves both queries, because both use the same placeholder.
        query.addParameter("@groupid", groupId);

        IQueryResult ret = db.execQuery(query);

        return ret;
    }

    /**
     * Load all Contacts that have the passed in SpecialDateType set as a "Special Date"
     *
     * @param db
     * @param groupId
     * @param dateType
     *  SpecialDateTypes
     *  <BR><BR>
     *  Use {@link SpecialDateType}
     * @return
     */
    public static List<Contact> loadAllBySpecialDates(final IDatabase db, final int groupId, final SpecialDateType dateType)
    {
        // Both tables are searched for the same groupId whatever type the group has, and the
        // resulting list holds facility contacts first, then physician office contacts.
        final List<Contact> list = new ArrayList<Contact>();
        final List<FacilitiesContacts> fcList = FacilitiesContactsQuery.loadForSpecialDates(db,groupId,dateType);
        final List<PhysicianOfficesContacts> pcList = PhysicianOfficesContactsQuery.loadForSpecialDates(db,groupId,dateType);

        for (FacilitiesContacts fc : fcList)
        {
            fc.setLWState(LWBase.LWStates.UNCHANGED);
            Contact list_element = new Contact(fc.getROWID(),
                    fc.getactive(),
                    fc.getanniversary(),
                    fc.getbesttime(),
                    fc.getbirthday(),
                    fc.getchildren(),
                    fc.getcompanion(),
                    fc.getconid(),
                    fc.getctid(),
                    fc.getdate1(),
                    fc.getdate1desc(),
                    fc.getdate2(),
                    fc.getdate2desc(),
                    fc.geteducation(),
                    fc.getemail(),
                    fc.getextension(),
                    fc.getfirstname(),
                    fc.getfoods(),
                    fc.getgroupid(),
                    fc.gethobbies(),
                    fc.gethomephone(),
                    fc.getlastname(),
                    fc.getmobilephone(),
                    fc.getnotes(),
                    fc.getprid(),
                    fc.getprofessionalOrg(),
                    fc.getrestaurants(),
                    fc.getschedule(),
                    fc.gettitle(),
                    fc.gettransType(),
                    fc.getvoiddate(),
                    fc.getworkphone());
            // Each contact is tagged with its source table, because the two kinds are mixed in one
            // list.
            list_element.setContactType(ContactType.FacilityContact);
            list.add(list_element);
        }

        for (PhysicianOfficesContacts poc : pcList)
        {
            poc.setLWState(LWBase.LWStates.UNCHANGED);
            Contact list_element = new Contact(poc.getROWID(),
                    poc.getactive(),
                    poc.getanniversary(),
                    poc.getbesttime(),
                    poc.getbirthday(),
                    poc.getchildren(),
                    poc.getcompanion(),
                    poc.getconid(),
                    poc.getctid(),
                    poc.getdate1(),
                    poc.getdate1desc(),
                    poc.getdate2(),
                    poc.getdate2desc(),
                    poc.geteducation(),
                    poc.getemail(),
                    poc.getextension(),
                    poc.getfirstname(),
                    poc.getfoods(),
                    poc.getgroupid(),
                    poc.gethobbies(),
                    poc.gethomephone(),
                    poc.getlastname(),
                    poc.getmobilephone(),
                    poc.getnotes(),
                    poc.getprid(),
                    poc.getprofessionalOrg(),
                    poc.getrestaurants(),
                    poc.getschedule(),
                    poc.gettitle(),
                    poc.gettransType(),
                    poc.getvoiddate(),
                    poc.getworkphone());
            // Tagged as a physician office contact, unlike the facility entries added above.
            list_element.setContactType(ContactType.PhysicianOfficeContact);
            list.add(list_element);
        }

        return list;
    }
    
    /**
     * Maps officeType to a table name by the literals 0 and 1. Any other value returns "INVALID
     * TABLE NAME", which is then passed on as the table to delete from.
     */
    private static String getTableName(final int officeType)
    {
        if (officeType == 0)
            return "PhysicianOfficesContacts";
        else if (officeType == 1)
            return "FacilitiesContacts";
        
        return "INVALID TABLE NAME";
    }

    /**
     * Column list shared by every SELECT that feeds fillFromCursor, with %s for the table.
     * recordActive is aliased to active, and the template ends with a space after the alias FC, so
     * callers can append a WHERE clause directly.
     */
    public static final String SelectContacts = "SELECT " +
        "ROWID AS ROWID," +
        "recordActive AS active," +
        "anniversary AS anniversary," +
        "besttime AS besttime," +
        "birthday AS birthday," +
        "children AS children," +
        "companion AS companion," +
        "conid AS conid," +
        "ctid AS ctid," +
        "date1 AS date1," +
        "date1desc AS date1desc," +
        "date2 AS date2," +
        "date2desc AS date2desc," +
        "education AS education," +
        "email AS email," +
        "extension AS extension," +
        "firstname AS firstname," +
        "foods AS foods," +
        "groupid AS groupid," +
        "hobbies AS hobbies," +
        "homephone AS homephone," +
        "lastname AS lastname," +
        "mobilephone AS mobilephone," +
        "notes AS notes," +
        "prid AS prid," +
        "professionalOrg AS professionalOrg," +
        "restaurants AS restaurants," +
        "schedule AS schedule," +
        "title AS title," +
        "transType AS transType," +
        "voiddate AS voiddate," +
        "workphone AS workphone " +
        "FROM %s as FC ";
    
    /**
     * Adds the conid filter to SelectContacts and ends with a space so that getContact can append
     * its AND clause.
     */
    public static final String SelectContactById = SelectContacts + "WHERE conid = @conid ";

    
    /**
     * Has no WHERE clause and ends with a space, so any condition must be appended by the code
     * that uses it.
     */
    public static final String DeleteContact = "DELETE FROM %s ";
    public static final String UpdateContact = " UPDATE %s SET " +
                "recordActive = @active," +
                "anniversary = @anniversary," +
                "besttime = @besttime," +
                "birthday = @birthday," +
                "children = @children," +
                "companion = @companion," +
                "conid = @conid," +
                "ctid = @ctid," +
                "date1 = @date1," +
                "date1desc = @date1desc," +
                "date2 = @date2," +
                "date2desc = @date2desc," +
                "education = @education," +
                "email = @email," +
                "extension = @extension," +
                "firstname = @firstname," +
                "foods = @foods," +
                "groupid = @groupid," +
                "hobbies = @hobbies," +
                "homephone = @homephone," +
                "lastname = @lastname," +
                "mobilephone = @mobilephone," +
                "notes = @notes," +
                "prid = @prid," +
                "professionalOrg = @professionalOrg," +
                "restaurants = @restaurants," +
                "schedule = @schedule," +
                "title = @title," +
                "transType = @transType," +
                "voiddate = @voiddate," +
                "workphone = @workphone " +
                "WHERE conid = @conid";
    /**
     * Names 31 columns and the 31 matching placeholders in the same order. ROWID is absent, so the
     * database assigns it and insertRow hands it back to saveLW.
     */
    public static final String InsertContact = " INSERT INTO %s (" +
                " recordActive," +
                "anniversary," +
                "besttime," +
                "birthday," +
                "children," +
                "companion," +
                "conid," +
                "ctid," +
                "date1," +
                "date1desc," +
                "date2," +
                "date2desc," +
                "education," +
                "email," +
                "extension," +
                "firstname," +
                "foods," +
                "groupid," +
                "hobbies," +
                "homephone," +
                "lastname," +
                "mobilephone," +
                "notes," +
                "prid," +
                "professionalOrg," +
                "restaurants," +
                "schedule," +
                "title," +
                "transType," +
                "voiddate," +
                "workphone" +
                ") VALUES (" +
                "@active," +
                "@anniversary," +
                "@besttime," +
                "@birthday," +
                "@children," +
                "@companion," +
                "@conid," +
                "@ctid," +
                "@date1," +
                "@date1desc," +
                "@date2," +
                "@date2desc," +
                "@education," +
                "@email," +
                "@extension," +
                "@firstname," +
                "@foods," +
                "@groupid," +
                "@hobbies," +
                "@homephone," +
                "@lastname," +
                "@mobilephone," +
                "@notes," +
                "@prid," +
                "@professionalOrg," +
                "@restaurants," +
                "@schedule," +
                "@title," +
                "@transType," +
                "@voiddate," +
                "@workphone)";
    /**
     * Read through execIntScalar by getMaxConId, which adds one to the result.
     */
    public static final String SelectMaxConId = "SELECT MAX(conid) FROM %s";
}
