/*
 * Renders one client episode as an HTML report page, starting with the referral name as a heading
 * and then ten sections in a fixed order: evaluation date, demographics, contacts, visits,
 * diagnoses, face-to-face encounter, care types, intake notes, pending admission and inpatient
 * events. Each section except the first loads rows for the episode id from its own query and
 * writes them as a bordered table. All tables go through one shared HtmlUtils instance and one
 * shared cell list, so each section clears the list before every row and closes its table before
 * the next section opens one. Sections render one after another; two of them must not overlap on
 * the same instance.
 */
package com.zenlano.rsl.business.reports;

import static com.zenlano.core.HtmlUtils.createLeftAlignedHeader;
import static com.zenlano.core.Utilities.htmlSafe;
import static com.zenlano.core.Utilities.isNullOrEmpty;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPage;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.query.ClientCareTypesQuery;
import com.zenlano.rsl.db.query.InpatientEventsQuery;
import com.zenlano.rsl.db.query.PatientContactsQuery;
import com.zenlano.rsl.db.query.PatientDiagnosisQuery;
import com.zenlano.rsl.db.query.PatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesQuery;
import com.zenlano.rsl.db.query.PatientFaceToFaceHomeHealthQuery;
import com.zenlano.rsl.db.query.PatientIntakeNotesQuery;
import com.zenlano.rsl.db.query.PatientPendingEpisodeInfoQuery;
import com.zenlano.rsl.db.query.PatientVisitsJoinServiceCodesQuery;
import com.zenlano.rsl.interfaces.lw.ClientCareTypes;
import com.zenlano.rsl.interfaces.lw.InpatientEvents;
import com.zenlano.rsl.interfaces.lw.PatientContacts;
import com.zenlano.rsl.interfaces.lw.PatientDiagnosis;
import com.zenlano.rsl.interfaces.lw.PatientEpisodeInfo;
import com.zenlano.rsl.interfaces.lw.PatientFaceToFaceHomeHealth;
import com.zenlano.rsl.interfaces.lw.PatientIntakeNotes;
import com.zenlano.rsl.interfaces.lw.PatientPendingEpisodeInfo;
import com.zenlano.rsl.interfaces.lw.PatientVisits;

import java.util.ArrayList;
import java.util.List;

/**
 * Page builder for one referral detail; the database handle and detail passed to the constructor
 * feed every section, and buildContent assembles the sections into a single HTML string.
 */
public class ClientEpisodeInfoReport extends HtmlPage {

    /**
     * Database handle passed to every query object; each section builds a new query on it.
     */
    IDatabase _db;

    /**
     * Cell text for empty sections; the two trailing breaks leave space below the bold message.
     */
    static final String NO_DATA = "NO DATA AVAILABLE<br><br>";
    /**
     * Single table writer reused by every section; each section pairs startTable with finishTable
     * on it.
     */
    private HtmlUtils _htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());
    /**
     * Table style shared by all sections; the constructor fills in its border and background.
     */
    private HtmlPropertyBag _tableProperties = new HtmlPropertyBag();
    /**
     * Column span of 10 for the first cell, which is more than the widest table here (four
     * columns). A section header or no-data cell therefore stretches across the whole row.
     */
    private HtmlPropertyBag _columnSpan =  new HtmlPropertyBag().addHtmlProperty(new HtmlPropertyValue(HtmlProperty.ColumnSpan, "10"));
    /**
     * Bold font style passed to addRow for label and heading rows.
     */
    private HtmlPropertyBag _bold = new HtmlPropertyBag().addStyleProperty(new HtmlPropertyValue(StyleProperty.FontWeight, HtmlStyleValue.Bold));
    /**
     * Reusable cell buffer for the current row. Values are appended to it, so it must be cleared
     * before each new row, or cells from the previous row would carry into the next one.
     */
    private List<String> _rowValues = new ArrayList<>();

    /**
     * Face-to-face status flag that renders as COMPLETED ON PAPER.
     */
    public static final char F2F_COLLECTION_COMPLETEDONPAPER_DBFLAG = 'Y';
    /**
     * Face-to-face status flag that renders as NOT REQUIRED; any other flag renders as REQUIRED.
     */
    public static final char F2F_COLLECTION_NOTREQUIRED_DBFLAG = 'A';

    /**
     * Referral detail that supplies the page heading, the requested evaluation date and the
     * episode id used by every query.
     */
    ReferralSourceDetailsJoin _detail;

    /**
     * Stores the database and detail, then sets the border style, border width, border colour and
     * background on the table style that every section's table uses.
     */
    public ClientEpisodeInfoReport(IDatabase db, ReferralSourceDetailsJoin detail) {
        _detail = detail;
        _db = db;

        _tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.BorderStyle, HtmlStyleValue.Solid));
        _tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.BorderWidth, HtmlStyleValue.DefaultBorderWidth));
        _tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.BorderColor, HtmlStyleValue.Gray));
        _tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.VeryLightGray));
    }

    @Override
    public String buildContent(String title){
        // The referral name is HTML-escaped before it goes into the H2 heading.
        StringBuilder html = new StringBuilder(String.format("<H2>%s</H2>", Utilities.htmlSafe(_detail.getname())));

        html.append(this.buildRequestedDateOfEvaluation()).append(BREAK);
        html.append(this.buildEpisodeInfo()).append(BREAK);
        html.append(this.buildPatientContacts()).append(BREAK);
        html.append(this.buildEpisodeVisits()).append(BREAK);
        html.append(this.buildPrimaryDiagnosis()).append(BREAK);
        html.append(this.buildFaceToFaceEncounter()).append(BREAK);
        html.append(this.buildCareTypes()).append(BREAK);
        html.append(this.buildIntakeNotes()).append(BREAK);
        html.append(this.buildPendingAdmissionInfo()).append(BREAK);
        html.append(this.buildInpatientEvents());

        return html.toString();
    }

    /**
     * Builds a single header line rather than a table; the date is shown in month/day/year form.
     */
    private String buildRequestedDateOfEvaluation(){
        StringBuilder item = new StringBuilder("Requested Date of Evaluation For Admission: ");
        // When the date is null the header reads "Requested Date of Evaluation For Admission:  NO
        // DATA AVAILABLE", with two spaces, because both the prefix and the message carry one.
        if(_detail.getreqdateeval()== null) {
            item.append(" NO DATA AVAILABLE");
            return HtmlUtils.createLeftAlignedHeader(item.toString());
        }
        item.append(HDateTime.DateFormat_MDY.format(_detail.getreqdateeval()));
        return HtmlUtils.createLeftAlignedHeader(item.toString());
    };

    /**
     * Four-column table: a spanning title row, then either the no-data row or a bold column
     * heading row followed by one row per diagnosis for the episode.
     */
    private String buildPrimaryDiagnosis() {
        List<PatientDiagnosis> items = new PatientDiagnosisQuery(_db).loadByPatientDiagnosisEpiid(_detail.getepiid());
        this._htmlUtils.startTable(4, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Primary Diagnosis"));
        // Span applies only while the title row is added; clearing it right after keeps the data
        // rows in normal columns.
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        // An empty result ends the table after the no-data row, so no heading row appears.
        if (items.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        _rowValues.clear();
        _rowValues.add("ICD");
        _rowValues.add("ICD Version");
        _rowValues.add("Diagnosis");
        _rowValues.add("Exacerbation");
        _htmlUtils.addRow(_rowValues, false, _bold);
        for(PatientDiagnosis item: items) {
            _rowValues.clear();
            _rowValues.add(htmlSafe(item.geticdcode()));
            // The numeric version id is turned into a label, so version 10 becomes "ICD10".
            _rowValues.add(htmlSafe(String.format("ICD%d",item.getICDVersionID())));
            _rowValues.add(htmlSafe(item.getdiagnoses()));
            // The Exacerbation column is filled from the diagnosis record's timestamp, formatted
            // as a date.
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.gettimestamp()));
            this._htmlUtils.addRow(_rowValues, false);
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Two-column label/value table. Each face-to-face record adds five rows: collection status,
     * agency taken date, physician, encounter date and signature date.
     */
    private String buildFaceToFaceEncounter() {
        List<PatientFaceToFaceHomeHealth> items = new PatientFaceToFaceHomeHealthQuery(_db).loadByPatientFaceToFaceHomeHealthEpiid(_detail.getepiid());
        this._htmlUtils.startTable(2, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Face-to-Face Encounter"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if (items.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        for (PatientFaceToFaceHomeHealth item : items) {
            this._rowValues.clear();
            _rowValues.add("FACE-TO-FACE COLLECTION");
            // Status comes from the completed-on-paper flag: 'Y' gives COMPLETED ON PAPER, 'A'
            // gives NOT REQUIRED, and every other value gives REQUIRED.
            char status = item.getCompletedAndSignedOnPaper();
            switch (status)
            {
                case F2F_COLLECTION_COMPLETEDONPAPER_DBFLAG:
                    _rowValues.add("COMPLETED ON PAPER");
                    break;
                case F2F_COLLECTION_NOTREQUIRED_DBFLAG:
                    _rowValues.add("NOT REQUIRED");
                    break;
                default:
                    _rowValues.add("REQUIRED");
                    break;
            }
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("AGENCY TAKEN DATE");
            _rowValues.add(htmlSafe(HDateTime.DateFormat_MDY.format(item.getdateentered())));
            this._htmlUtils.addRow(_rowValues, false);
            // Physician name is first name plus a space, then last name, each only when non-empty.
            // For example, first "Ann" with no last name gives "Ann ", and two empty parts give an
            // empty cell.
            StringBuilder physician = new StringBuilder();
            if(!isNullOrEmpty(item.getPhyFirstName())) physician.append(item.getPhyFirstName()).append(" ");
            if(!isNullOrEmpty(item.getPhyLastName())) physician.append(item.getPhyLastName());
            _rowValues.clear();
            _rowValues.add("PHYSICIAN RESPONSIBLE FOR FACE-TO-FACE ENCOUNTER");
            _rowValues.add(htmlSafe(physician.toString()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("ENCOUNTER DATE");
            _rowValues.add(htmlSafe(HDateTime.DateFormat_MDY.format(item.getencounterdate())));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("SIGNATURE DATE");
            _rowValues.add(htmlSafe(HDateTime.DateFormat_MDY.format(item.getsignaturedate())));
            this._htmlUtils.addRow(_rowValues, false);
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Four-column table listing each care type with its primary flag and the effective from and to
     * dates, under a bold heading row.
     */
    private String buildCareTypes() {
        List<ClientCareTypes> items = new ClientCareTypesQuery(_db).loadByClientCareTypesEpiid(_detail.getepiid());
        this._htmlUtils.startTable(4, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Care Types"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if (items.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        _rowValues.clear();
        _rowValues.add("Care Type");
        _rowValues.add("Primary");
        _rowValues.add("From");
        _rowValues.add("To");
        _htmlUtils.addRow(_rowValues, false, _bold);
        for(ClientCareTypes item: items) {
            _rowValues.clear();
            _rowValues.add(htmlSafe(item.getdescription()));
            // Primary flag is shown through its toString form and is not HTML-escaped.
            _rowValues.add(item.getprimaryflag().toString());
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.geteffectivefrom()));
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.geteffectiveto()));
            this._htmlUtils.addRow(_rowValues, false);
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Single-column table. Each note takes four rows: date with time, note type in bold, "Entered
     * By" in bold, then the escaped note text.
     */
    private String buildIntakeNotes() {
        List<PatientIntakeNotes> items = new PatientIntakeNotesQuery(_db).loadByPatientIntakeNotesEpiid(_detail.getepiid());
        this._htmlUtils.startTable(1, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Intake Notes"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if (items.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        // Zero-based index of the current note, used to tell when the last note is reached.
        int count = 0;

        for(PatientIntakeNotes item: items) {
            _rowValues.clear();
            _rowValues.add(HDateTime.DateFormat_MDY_HM_AMPM.format(item.getnotedate()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add(htmlSafe(item.getnotetype()));
            this._htmlUtils.addRow(_rowValues, false, _bold);
            _rowValues.clear();
            _rowValues.add("Entered By: " + htmlSafe(item.getworkername()));
            this._htmlUtils.addRow(_rowValues, false, _bold);
            _rowValues.clear();
            _rowValues.add(htmlSafe(item.getnotetext()));
            this._htmlUtils.addRow(_rowValues, false);
            // Adds a horizontal rule between notes but not after the last one. With three notes
            // the rule follows index 0 and index 1, and is skipped at index 2 because size - 1
            // equals 2.
            if(items.size() > 0 && items.size() - 1 != count) {
                _rowValues.clear();
                _rowValues.add(HtmlUtils.createHorizontalRule(null));
                _htmlUtils.addRow(_rowValues, false);
            }
            count++;
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Two-column table built from the first pending-episode record only; any further records are
     * ignored.
     */
    private String buildPendingAdmissionInfo() {
        List<PatientPendingEpisodeInfo> items = new PatientPendingEpisodeInfoQuery(_db).loadByPatientPendingEpisodeInfoEpiid(_detail.getepiid());
        this._htmlUtils.startTable(2, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Pending Admission Information"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if(items.isEmpty()) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        PatientPendingEpisodeInfo item = items.get(0);
        _rowValues.clear();
        _rowValues.add("Current Stage");
        _rowValues.add(htmlSafe(item.getstage()));
        this._htmlUtils.addRow(_rowValues, false);
        // Only stage ids 4 and 2048 add the agent name, visit date and visit status rows; other
        // stages show just the current stage.
        if (item.getstageid() == 4 || item.getstageid() == 2048) {
            _rowValues.clear();
            _rowValues.add("Agent Name");
            _rowValues.add(htmlSafe(item.getagentname()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Visit Date");
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.getvisitdate()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Visit Status");
            // The one-letter visit status code is turned into a label by getVisitStatus.
            _rowValues.add(getVisitStatus(item.getvisitstatus()));
            this._htmlUtils.addRow(_rowValues, false);
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Two-column label/value table. Each inpatient event adds six rows: facility shown as Type, MR
     * number, admit reason, then the admit, discharge and surgery dates.
     */
    private String buildInpatientEvents() {
        List<InpatientEvents> items = new InpatientEventsQuery(_db).loadByInpatientEventsEpiid(_detail.getepiid());
        this._htmlUtils.startTable(2, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Inpatient Events"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if (items.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        int count = 0;
        for (InpatientEvents item : items) {
            _rowValues.clear();
            _rowValues.add("Type");
            _rowValues.add(htmlSafe(item.getfacility()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("MR Number");
            // A null MR number is shown as "N/A"; the admit reason below is handled the same way.
            _rowValues.add(htmlSafe(item.getmrnumber()== null ? "N/A" : item.getmrnumber()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Admit Reason");
            _rowValues.add(htmlSafe(item.getreasonforadmission() == null ? "N/A" : item.getreasonforadmission()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Admit Date");
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.getadmitdate()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Discharge Date");
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.getdischargedate()));
            this._htmlUtils.addRow(_rowValues, false);
            _rowValues.clear();
            _rowValues.add("Surgery Date");
            _rowValues.add(HDateTime.DateFormat_MDY.format(item.getsurgurydate()));
            this._htmlUtils.addRow(_rowValues, false);
            // Rule row between events, skipped after the last one by the same index check as the
            // intake notes. Here the rule cell is given the full span, since this table has two
            // columns.
            if(items.size() > 0 && items.size() - 1 != count) {
                _rowValues.clear();
                _rowValues.add(HtmlUtils.createHorizontalRule(null));
                this._htmlUtils.setColumnProperties(0, _columnSpan);
                _htmlUtils.addRow(_rowValues, false);
                this._htmlUtils.clearColumnProperties(0);
            }
            count++;
        }
        return this._htmlUtils.finishTable();
    }
    /**
     * Three-column table with two groups, completed visits and then pending visits. The groups are
     * separated by a break row, and each group has its own bold heading row and its own no-data
     * row.
     */
    private String buildEpisodeVisits() {
        // One query object serves both loads; each load is filtered by the same episode id.
        PatientVisitsJoinServiceCodesQuery visitsQuery = new PatientVisitsJoinServiceCodesQuery(_db);
        List<PatientVisits> patientCompletedVisits = visitsQuery.loadByPatientCompletedVisitsJoinServiceCodesEpiid(_detail.getepiid());

        List<PatientVisits> patientPendingVisits = visitsQuery.loadByPatientPendingVisitsJoinServiceCodesEpiid(_detail.getepiid());

        this._htmlUtils.startTable(3, this._tableProperties);
        _rowValues.clear();
        _rowValues.add(createLeftAlignedHeader("Visits"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        _htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);

        //Adding Completed Visits to the Report
        _rowValues.clear();
        // The first heading cell names the group and sits above the visit date column.
        _rowValues.add("Completed Visits");
        _rowValues.add("Discipline");
        _rowValues.add("Service Code");
        this._htmlUtils.addRow(_rowValues, false, _bold);

        _rowValues.clear();
        // A null list is treated the same as an empty one and gives the no-data row.
        if (patientCompletedVisits == null || patientCompletedVisits.size() == 0)
        {
            addNoDataText();
        }
        else
        {
            for (PatientVisits visit : patientCompletedVisits)
            {
                // Joins the service code and description with " - ", so code "A1" with description
                // "Skilled" gives "A1 - Skilled".
                String svcCodeAndDescription = visit.getSvcCode().concat(" - ").concat(visit.getDescription());
                // Visit date uses the MMDDYY format, and an empty cell is used if the formatter
                // returns null.
                _rowValues.add(htmlSafe(HDateTime.DateFormat_MMDDYY.format(visit.getVisitdate()) == null ? "" : HDateTime.DateFormat_MMDDYY.format(visit.getVisitdate())));
                _rowValues.add(htmlSafe(isNullOrEmpty(visit.getDisciplineCode()) ? "": visit.getDisciplineCode()));
                _rowValues.add(htmlSafe(isNullOrEmpty(svcCodeAndDescription) ? "" : svcCodeAndDescription));
                this._htmlUtils.addRow(_rowValues, false);
                // Clearing after each row keeps the next visit's three cells from being appended
                // behind this one.
                _rowValues.clear();
            }
        }

        // Break row that separates the completed group from the pending group.
        _rowValues.clear();
        _rowValues.add(BREAK);
        this._htmlUtils.addRow(_rowValues, false);

        //Adding Pending Visits to the Report
        _rowValues.clear();
        _rowValues.add("Pending Visits");
        _rowValues.add("Discipline");
        _rowValues.add("Service Code");
        this._htmlUtils.addRow(_rowValues, false, _bold);

        _rowValues.clear();

        // Same per-visit layout as the completed group, drawn from the pending-visits load.
        if (patientPendingVisits == null || patientPendingVisits.size() == 0)
        {
            addNoDataText();
        }
        else
        {
            for (PatientVisits visit : patientPendingVisits)
            {
                String svcCodeAndDescription = visit.getSvcCode().concat(" - ").concat(visit.getDescription());
                _rowValues.add(htmlSafe(HDateTime.DateFormat_MMDDYY.format(visit.getVisitdate()) == null ? "" : HDateTime.DateFormat_MMDDYY.format(visit.getVisitdate())));
                _rowValues.add(htmlSafe(isNullOrEmpty(visit.getDisciplineCode()) ? "": visit.getDisciplineCode()));
                _rowValues.add(htmlSafe(isNullOrEmpty(svcCodeAndDescription) ? "" : svcCodeAndDescription));
                _htmlUtils.addRow(_rowValues, false);
                _rowValues.clear();
            }
        }

        return this._htmlUtils.finishTable();
    }

    /**
     * Writes a bold, fully spanning NO_DATA row. It clears the shared buffer itself, so callers
     * may call it whatever the buffer holds, and it resets the column 0 span afterward so later
     * rows are not stretched.
     */
    private void addNoDataText(){
        this._rowValues.clear();
        this._rowValues.add(NO_DATA);
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        this._htmlUtils.addRow(this._rowValues, false, this._bold);
        this._htmlUtils.clearColumnProperties(0);
    }

    /**
     * Three-column table of emergency contacts. Each contact adds five rows: a bold
     * name/relationship heading, the values, a bold phone heading, the phone links, and a break
     * row.
     */
    private String buildPatientContacts(){
        List<PatientContacts> contactList = new PatientContactsQuery(_db).loadByPatientEmergencyContactsEpiid(_detail.getepiid());
        this._htmlUtils.startTable(3, this._tableProperties);
        this._rowValues.clear();
        this._rowValues.add(createLeftAlignedHeader("Client Contacts"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        this._htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);

        //Adding Contact Information to the Report
        this._rowValues.clear();
        // A null or empty contact list ends the table after the no-data row.
        if(contactList == null || contactList.size() == 0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        } else {

            for(PatientContacts contact : contactList) {
                // The buffer is empty here on every pass: before the loop it was cleared above,
                // and on later passes it was cleared at the end of the previous pass.
                this._rowValues.add("Emergency Contact:");
                this._rowValues.add("Relationship to Client:");
                _htmlUtils.addRow(_rowValues, false, _bold);
                _rowValues.clear();
                // Joins first and last name with a space and treats a null part as empty; a
                // contact with only last name "Lee" shows " Lee".
                String contactFullName = (contact.getFirstname() == null ? "" : contact.getFirstname()).concat(" ").concat(contact.getLastname() == null ? "" : contact.getLastname());
                _rowValues.add(htmlSafe(contactFullName == null ? "" : contactFullName));
                _rowValues.add(htmlSafe(contact.getRelationship() == null ? "" : contact.getRelationship()));
                _htmlUtils.addRow(_rowValues, false);
                _rowValues.clear();
                _rowValues.add("Home Phone:");
                _rowValues.add("Work Phone:");
                _rowValues.add("Alternate Phone:");
                _htmlUtils.addRow(_rowValues, false, _bold);
                _rowValues.clear();
                // Phone cells hold links from RslUtilities, not escaped text, and a null number
                // gives an empty cell.
                _rowValues.add(contact.getHomephone() == null ? "" :  RslUtilities.makePhoneLinkNonTableBased(contact.getHomephone()));
                _rowValues.add(contact.getWorkphone() == null ? "" : RslUtilities.makePhoneLinkNonTableBased(contact.getWorkphone()));
                _rowValues.add(contact.getAltphone() == null ? "" : RslUtilities.makePhoneLinkNonTableBased(contact.getAltphone()));
                _htmlUtils.addRow(_rowValues, false);
                _rowValues.clear();
                _rowValues.add(BREAK);
                _htmlUtils.addRow(_rowValues, false);
                _rowValues.clear();
            }
        }
        return this._htmlUtils.finishTable();
    }

    /**
     * Three-column demographics table built from the first episode-info record only. Bold label
     * rows alternate with value rows, and the middle column holds a service location block of two
     * or three lines depending on hasLocName.
     */
    private String buildEpisodeInfo() {
        List<PatientEpisodeInfo> items = new PatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesQuery(_db).loadByPatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesEpiid(_detail.getepiid());
        this._htmlUtils.startTable(3, this._tableProperties);
        this._rowValues.clear();
        this._rowValues.add(createLeftAlignedHeader("Demographics"));
        this._htmlUtils.setColumnProperties(0, _columnSpan);
        this._htmlUtils.addRow(_rowValues, false);
        this._htmlUtils.clearColumnProperties(0);
        if(items==null || items.size()==0) {
            addNoDataText();
            return _htmlUtils.finishTable();
        }
        // Later records in the result are not shown.
        PatientEpisodeInfo item = items.get(0);

        this._rowValues.clear();
        this._rowValues.add("Start of Care:");
        this._rowValues.add("Date of Birth:");
        this._rowValues.add("Service Location Phone:");
        _htmlUtils.addRow(_rowValues, false, _bold);
        this._rowValues.clear();
        this._rowValues.add(htmlSafe(item.getSocdate() == null ? "" : HDateTime.DateFormat_MMDDYY.format(item.getSocdate()).toString()));
        this._rowValues.add(htmlSafe(item.getDob() == null ? "" : HDateTime.DateFormat_MMDDYY.format(item.getDob()).toString()));
        this._rowValues.add(item.getServLocphone() == null ? "" : RslUtilities.makePhoneLinkNonTableBased(item.getServLocphone()));
        this._htmlUtils.addRow(_rowValues, false);

        // hasLocName is true only when the service location type id is non-null and is neither 1
        // nor 9, and the location name is non-empty. In that case the location name leads the
        // address block; otherwise the episode's own address leads it.
        boolean hasLocName = !(item.getSltypeid() == null || isNullOrEmpty(item.getLocName())) && (item.getSltypeid() != 1 && item.getSltypeid() != 9);

        // City, state and zip are combined only when all three are non-null, for example "Austin,
        // TX 78701"; if any part is missing the line stays empty.
        String PEI_cityStateZip = "";
        if(item.getPEI_city() != null && item.getPEI_state() != null && item.getPEI_zip() != null){
            StringBuilder cityStateZipSb = new StringBuilder();
            cityStateZipSb.append(item.getPEI_city()).append(", ");
            cityStateZipSb.append(item.getPEI_state()).append(" ");
            cityStateZipSb.append(item.getPEI_zip());

            PEI_cityStateZip = cityStateZipSb.toString();
        }

        this._rowValues.clear();
        this._rowValues.add("Start of Episode:");
        this._rowValues.add("Service Location:");
        this._rowValues.add("Alternate Phone:");
        _htmlUtils.addRow(_rowValues, false, _bold);
        this._rowValues.clear();
        this._rowValues.add(htmlSafe(item.getSoedate() == null ? "" : HDateTime.DateFormat_MMDDYY.format(item.getSoedate()).toString()));
        // Check if we have SL data, otherwise fall through to PEI data.
        if(hasLocName) {
            this._rowValues.add(htmlSafe(item.getLocName()));
        } else {
            this._rowValues.add(htmlSafe(item.getPEI_address() == null ? "" : item.getPEI_address()));
        }
        this._rowValues.add(item.getAltphone() == null ? "" : RslUtilities.makePhoneLinkNonTableBased(item.getAltphone()));
        this._htmlUtils.addRow(_rowValues, false);

        this._rowValues.clear();
        // Side cells in the continuation rows are blank, so only the address block fills the
        // middle column.
        this._rowValues.add(htmlSafe(""));
        if(hasLocName) {
            this._rowValues.add(htmlSafe(item.getPEI_address() == null ? "" : item.getPEI_address()));
        } else {
            this._rowValues.add(htmlSafe(PEI_cityStateZip));
        }
        this._rowValues.add(htmlSafe(""));
        this._htmlUtils.addRow(_rowValues, false);

        this._rowValues.clear();
        // The extra city/state/zip row is added only when the location name took the first line of
        // the block.
        if(hasLocName) {
            this._rowValues.add(htmlSafe(""));
            this._rowValues.add(htmlSafe(PEI_cityStateZip));
            this._rowValues.add(htmlSafe(""));
            this._htmlUtils.addRow(_rowValues, false);
            this._rowValues.clear();
        }


        // Buffer is already empty here, because it was cleared either at the start of the block
        // above or after the optional city row.
        this._rowValues.add(htmlSafe("End Of Episode:"));
        this._rowValues.add(htmlSafe("Floor:"));
        this._rowValues.add(htmlSafe("Work Phone:"));
        _htmlUtils.addRow(_rowValues, false, _bold);
        this._rowValues.clear();
        this._rowValues.add(htmlSafe(item.getEoedate() == null ? "" : HDateTime.DateFormat_MMDDYY.format(item.getEoedate())));
        this._rowValues.add(htmlSafe(item.getFloor() == null ? "" : item.getFloor()));
        this._rowValues.add(item.getWorkphone() == null ? "" : RslUtilities.makePhoneLinkNonTableBased(item.getWorkphone()));
        this._htmlUtils.addRow(_rowValues, false);
        this._rowValues.clear();
        this._rowValues.add(htmlSafe("Admission Coordinator:"));
        this._rowValues.add(htmlSafe("Room:"));
        // This label row and the value row below have only two cells, the coordinator and the
        // room.
        _htmlUtils.addRow(_rowValues, false, _bold);
        this._rowValues.clear();
        this._rowValues.add(htmlSafe(item.getAcname() == null ? "" : item.getAcname()));
        this._rowValues.add(htmlSafe(item.getRoom() == null ? "" : item.getRoom()));
        this._htmlUtils.addRow(_rowValues, false);
        this._rowValues.clear();
        // Last row shows the record's full name in square brackets, such as "[Pat Doe]", or an
        // empty cell when the name is null or empty.
        this._rowValues.add(htmlSafe(isNullOrEmpty(item.getFullname()) ? "" : "[".concat(item.getFullname()).concat("]")));
        this._htmlUtils.addRow(_rowValues, false);
        this._rowValues.clear();
        return this._htmlUtils.finishTable();
    }

    /**
     * Turns a one-letter visit status code into its display label. A code not listed below gives
     * an empty string.
     */
    private String getVisitStatus(Character status) {
        String _status = "";
        switch (status) {
            case 'P':
                _status = "PENDING";
                break;
            case 'S':
                _status = "INCOMPLETE";
                break;
            case 'C':
                _status = "COMPLETED";
                break;
            case 'M':
                _status = "MISSED";
                break;
            case 'R':
                _status = "RESCHEDULED";
                break;
            case 'B':
                _status = "BEGAN";
                break;
            case 'N':
                _status = "NON-ADMIT";
                break;
            case 'Z':
                _status = "DENIED";
                break;
            case 'D':
                _status = "DECLINED";
                break;
            case 'L':
                _status = "LATE";
                break;
            case 'X':
                _status = "CHECKED OUT";
                break;
            case 'O':
                _status = "OFFICE REASSIGNED";
                break;
            case 'J':
                _status = "DRIVE START TIME";
                break;
            case 'K':
                _status = "DRIVE END TIME";
                break;
            case 'U':
                _status = "PAUSED";
                break;
            case 'E':
                _status = "RESUMED";
                break;
            case 'Q':
                _status = "ALMOST COMPLETED";
                break;
            case 'T':
                _status = "BEING REASSIGNED";
                break;
            case 'A':
                _status = "ACCEPTED";
                break;
        }
        return _status;
    }

    /**
     * Line break placed between sections in buildContent and used as the single cell of spacer
     * rows.
     */
    static final String BREAK = "<br/>";
}
