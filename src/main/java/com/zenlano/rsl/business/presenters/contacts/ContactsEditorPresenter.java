/*
 * Drives a form for creating or editing one Contact record that belongs to a referral source
 * group. The constructor chooses add or edit mode and registers five collapsible sections.
 * onCreated then caps field lengths from the database schema, fills the controls from the contact,
 * loads the contact types and fills both drop-downs. Edits flow through onTextEditChanged,
 * onDropDownItemSelected and onDateTimePressed straight into the shared _contact object, while the
 * referral source picker reports back through childFinished by replacing _groupId and _groupType.
 * Saving runs validateFields; saveContact then reformats the phone numbers, can push birthday and
 * anniversary events to the native calendar, and writes the record through ContactQuery.
 */
package com.zenlano.rsl.business.presenters.contacts;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.DataEntrySectionHelper;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralSourcesPresenter;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.ContactTypes;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.ContactTypesQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarSyncUtils;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the contact being edited in _contact for the whole life of the screen. Every handler
 * writes into that object directly, so its dirty state decides the cancel behaviour and its fields
 * are what saveContact persists.
 */
public class ContactsEditorPresenter extends RSLBasePresenter
{
    /**
     * Table whose column lengths cap the text fields in onCreated.
     */
    private final static String TABLE_NAME = "FacilitiesContacts";

    /**
     * Filled once by loadContactTypes. Its order is the order of the type drop-down items, so an
     * index into this list equals a drop-down position.
     */
    private List<ContactType> _contactTypes = new ArrayList<ContactType>();
    /**
     * True only when the constructor received an existing contact. It decides between filling the
     * form from that contact and creating a new record with a fresh ID on save.
     */
    private boolean _editMode = false;
    /**
     * Index last picked in the type drop-down, or -1 if none. When set, populateContactsType
     * prefers it over the index derived from the contact's stored type ID.
     */
    private int _selectedContactType = -1;

    /**
     * Written when a title is picked, and read only through get_selectedState.
     */
    private int _selectedState = -1;
    /**
     * Value returned by ContactQuery.saveLW on the last save.
     */
    private int _conId;

    /**
     * Set when the constructor's groupId is not -1. onCreated then shows that group's text in the
     * referral source field.
     */
    boolean _refSourceExistsMode = false;
    /**
     * Loaded lazily by pushDatesToNativeCalendar and then kept for later saves; it supplies the
     * calendar event location.
     */
    private ReferralSources _referralSource = null;

    // References from the controls
    public static final int CONTACT_SAVE = 100;
    public static final int CONTACT_CANCEL = 101;

    /**
     * Control IDs that the handlers below switch on. Two IDs used in the same switch must differ,
     * or the duplicate case labels will not compile.
     */
    public static final int CONTACTS_TYPE = 1;
    public static final int CONTACTS_FIRSTNAME = 3;
    public static final int CONTACTS_LASTNAME = 4;

    public static final int CONTACTS_TITLE = 7;
    public static final int CONTACTS_DETAILS = 8;
    public static final int CONTACTS_EMAIL = 9;
    public static final int CONTACTS_HOMEPHONE = 10;
    public static final int CONTACTS_WORKPHONE = 11;
    public static final int CONTACTS_LAYOUT = 13;
    public static final int CONTACTS_REFERRALSOURCE_LABEL = 14;
    public static final int CONTACTS_BIRTHDAY = 16;
    public static final int CONTACTS_ANNIVERSARY = 17;
    public static final int CONTACTS_REFERRALSOURCE_SELECT = 18;
    public static final int CONTACTS_REFERRALSOURCE = 19;
    public static final int CONTACTS_MOBILEPHONE = 20;
    public static final int CONTACTS_EXTENSION = 21;
    public static final int CONTACTS_BESTTIME = 22;
    public static final int CONTACTS_SCHEDULE = 23;
    public static final int CONTACTS_DATE1 = 24;
    public static final int CONTACTS_DATE2 = 25;
    public static final int CONTACTS_DATE1_DESC = 26;
    public static final int CONTACTS_DATE2_DESC = 27;
    public static final int CONTACTS_COMPANION = 28;
    public static final int CONTACTS_CHILDREN = 29;
    public static final int CONTACTS_FAVFOOD = 30;
    public static final int CONTACTS_RESTAURANT = 31;
    public static final int CONTACTS_HOBBIES = 32;
    public static final int CONTACTS_EDUCATION = 33;
    public static final int CONTACTS_PROFESSIONALORG = 34;

    // Sections
    public static final int CONTACT_SECTIONBAR_1 = 1100;
    public static final int CONTACT_SECTION_BODY_1 = 1102;
    public static final int CONTACT_SECTIONBAR_ICON_1 = 1101;

    public static final int CONTACT_SECTIONBAR_2 = 1200;
    public static final int CONTACT_SECTION_BODY_2 = 1202;
    public static final int CONTACT_SECTIONBAR_ICON_2 = 1201;

    public static final int CONTACT_SECTIONBAR_3 = 1300;
    public static final int CONTACT_SECTION_BODY_3 = 1302;
    public static final int CONTACT_SECTIONBAR_ICON_3 = 1301;

    public static final int CONTACT_SECTIONBAR_4 = 1400;
    public static final int CONTACT_SECTION_BODY_4 = 1402;
    public static final int CONTACT_SECTIONBAR_ICON_4 = 1401;

    public static final int CONTACT_SECTIONBAR_5 = 1500;
    public static final int CONTACT_SECTION_BODY_5 = 1502;
    public static final int CONTACT_SECTIONBAR_ICON_5 = 1501;


    public static final int RELATION_TYPE = 2;

    // Menu Items
    public static final int MENU_SAVE = 1;
    public static final int MENU_DO_NOT_SAVE = 2;

    /**
     * Never null after construction: it is the passed contact in edit mode, and otherwise a new
     * Contact already tagged with the group and an Add transaction type.
     */
    private Contact _contact;
    /**
     * List owned by the caller. onSave appends a newly added contact to it; it may be null, in
     * which case nothing is appended.
     */
    private List<Contact> _contactList;
    /**
     * Group type and ID start from the constructor values and are replaced when the referral
     * source picker returns a saved choice. saveContact writes _groupId into the contact.
     */
    private int _groupType;
    private int _groupId;

    /**
     * Created in the constructor, but bound to the presenter only in onCreated, once a view
     * exists.
     */
    private final DataEntrySectionHelper _sectionHelper;

    /**
     * A null contact means add mode. A groupId of -1 means no referral source is known yet, and
     * validateFields rejects a new contact in that state until one is picked. contactList may be
     * null.
     */
    public ContactsEditorPresenter(RslState rslState, int groupId, int groupType, Contact contact, List<Contact> contactList){
        super(rslState);
        _groupType = groupType;
        _groupId = groupId;
        if (contact != null)
        {
            _editMode = true;
            _contact = contact;
        }

        if (!_editMode)
        {
            _contact = new Contact();
            _contact.setgroupid(_groupId);
            _contact.settransType(TransactionType.Add.Code);
        }
        if(groupId != -1)
        {
            _refSourceExistsMode = true;
        }

        _contactList = contactList;

        _sectionHelper = new DataEntrySectionHelper(1050, 1051);

        // Sections are registered in order 1 to 5. The final argument is true only for the first
        // section.
        _sectionHelper.addSection(CONTACT_SECTIONBAR_1, CONTACT_SECTIONBAR_ICON_1,
                                                        CONTACT_SECTION_BODY_1, true);
        _sectionHelper.addSection(CONTACT_SECTIONBAR_2, CONTACT_SECTIONBAR_ICON_2,
                                                        CONTACT_SECTION_BODY_2, false);
        _sectionHelper.addSection(CONTACT_SECTIONBAR_3, CONTACT_SECTIONBAR_ICON_3,
                                                        CONTACT_SECTION_BODY_3, false);
        _sectionHelper.addSection(CONTACT_SECTIONBAR_4, CONTACT_SECTIONBAR_ICON_4,
                                                        CONTACT_SECTION_BODY_4, false);
        _sectionHelper.addSection(CONTACT_SECTIONBAR_5, CONTACT_SECTIONBAR_ICON_5,
                                                        CONTACT_SECTION_BODY_5, false);


    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Needs the view, so it cannot run in the constructor.
        _sectionHelper.setPresenterWithView(this);

        // Each text field's maximum length comes from the matching column of the table, so input
        // cannot grow past what the column stores. The notes field uses a fixed 2000 instead.
        _view.setMaxLength(CONTACTS_FIRSTNAME, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "firstname").getLength());
        _view.setMaxLength(CONTACTS_LASTNAME, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "lastname").getLength());
        _view.setMaxLength(CONTACTS_EXTENSION, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "extension").getLength());
        _view.setMaxLength(CONTACTS_BESTTIME, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "besttime").getLength());
        _view.setMaxLength(CONTACTS_SCHEDULE, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "schedule").getLength());
        _view.setMaxLength(CONTACTS_EMAIL, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "email").getLength());
        _view.setMaxLength(CONTACTS_HOMEPHONE, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "homephone").getLength());
        _view.setMaxLength(CONTACTS_WORKPHONE, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "workphone").getLength());
        _view.setMaxLength(CONTACTS_MOBILEPHONE, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "mobilephone").getLength());
        _view.setMaxLength(CONTACTS_DETAILS, 2000);

        _view.setMaxLength(CONTACTS_DATE1_DESC, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "date1desc").getLength());
        _view.setMaxLength(CONTACTS_DATE2_DESC, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "date2desc").getLength());
        _view.setMaxLength(CONTACTS_COMPANION, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "companion").getLength());
        _view.setMaxLength(CONTACTS_CHILDREN, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "children").getLength());
        _view.setMaxLength(CONTACTS_FAVFOOD, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "foods").getLength());
        _view.setMaxLength(CONTACTS_RESTAURANT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "restaurants").getLength());
        _view.setMaxLength(CONTACTS_HOBBIES, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "hobbies").getLength());
        _view.setMaxLength(CONTACTS_EDUCATION, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "education").getLength());
        _view.setMaxLength(CONTACTS_SCHEDULE, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "schedule").getLength());
        _view.setMaxLength(CONTACTS_PROFESSIONALORG, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "professionalOrg").getLength());

        // In edit mode the referral source cannot be changed: the picker button is disabled and
        // hidden, and the fields are filled from the stored contact. In add mode the read-only
        // label is hidden instead.
        if (_editMode)
        {
            _view.setEnabled(CONTACTS_REFERRALSOURCE_SELECT, false);
            _view.setVisible(CONTACTS_REFERRALSOURCE_SELECT, IBaseView.VisibilityType.GONE);

            _view.setText(CONTACTS_FIRSTNAME, _contact.getfirstname());
            _view.setText(CONTACTS_LASTNAME, _contact.getlastname());
            _view.setText(CONTACTS_EXTENSION, _contact.getextension());

            // Dates that RslUtilities rejects are left unset on the view rather than shown.
            if(!RslUtilities.isInvalidDate(_contact.getbirthday()))
                _view.setDateTime(CONTACTS_BIRTHDAY, _contact.getbirthday());

            if(!RslUtilities.isInvalidDate(_contact.getanniversary()))
                _view.setDateTime(CONTACTS_ANNIVERSARY, _contact.getanniversary());

            if(!RslUtilities.isInvalidDate(_contact.getdate1()))
                _view.setDateTime(CONTACTS_DATE1, _contact.getdate1());

            if(!RslUtilities.isInvalidDate(_contact.getdate2()))
                _view.setDateTime(CONTACTS_DATE2, _contact.getdate2());

            _view.setText(CONTACTS_DATE1_DESC, _contact.getdate1desc());
            _view.setText(CONTACTS_DATE2_DESC, _contact.getdate2desc());
            _view.setText(CONTACTS_BESTTIME, _contact.getbesttime());

            _view.setText(CONTACTS_SCHEDULE, _contact.getschedule());

            // Stored phone numbers are shown stripped of punctuation, for example "(555) 555-0100"
            // is shown as "5555550100". saveContact restores the punctuated form.
            _view.setText(CONTACTS_HOMEPHONE, formatPhoneNumberToAndroidFormat(_contact.gethomephone()));
            _view.setText(CONTACTS_WORKPHONE, formatPhoneNumberToAndroidFormat(_contact.getworkphone()));
            _view.setText(CONTACTS_MOBILEPHONE, formatPhoneNumberToAndroidFormat(_contact.getmobilephone()));
            _view.setText(CONTACTS_EMAIL, _contact.getemail());
            _view.setText(CONTACTS_DETAILS, _contact.getnotes());
            // Uses the group ID stored on the contact, not the constructor's groupId.
            _view.setText(CONTACTS_REFERRALSOURCE, getGroupText(_groupType, _contact.getgroupid()));

            _view.setText(CONTACTS_COMPANION, _contact.getcompanion());
            _view.setText(CONTACTS_CHILDREN, _contact.getchildren());
            _view.setText(CONTACTS_FAVFOOD, _contact.getfoods());
            _view.setText(CONTACTS_RESTAURANT, _contact.getrestaurants());
            _view.setText(CONTACTS_HOBBIES, _contact.gethobbies());
            _view.setText(CONTACTS_EDUCATION, _contact.geteducation());
            _view.setText(CONTACTS_PROFESSIONALORG,_contact.getprofessionalOrg());
        }
        else
        {
            _view.setEnabled(CONTACTS_REFERRALSOURCE_LABEL, false);
            _view.setVisible(CONTACTS_REFERRALSOURCE_LABEL, IBaseView.VisibilityType.GONE);
        }

        // Runs in both modes whenever a group was passed in. In edit mode it therefore overwrites
        // the text set above with the constructor group's text.
        if(_refSourceExistsMode)
        {
            _view.setText(CONTACTS_REFERRALSOURCE, getGroupText(_groupType, _groupId));
        }

        // Types must be loaded before populateSpinners, because the type drop-down and its
        // selected index are both built from _contactTypes.
        loadContactTypes();

        populateSpinners();
    }

    /**
     * Looks up the display text for a group through ReferralSourcesQuery.
     */
    private String getGroupText(int groupType, int groupId)
    {
        return ReferralSourcesQuery.getGroupText(_db, groupType, groupId);
    }

    /**
     * Type and title picks are written straight into the contact; every other list is passed to
     * the base class.
     */
    @Override
    public void onDropDownItemSelected(int selectedIndex, int dropDownListId, String selectedText, long selectedValue)
    {
        switch(dropDownListId)
        {
        case CONTACTS_TYPE:
            _selectedContactType = selectedIndex;
            // The ID is found by matching the selected text against the type descriptions,
            // ignoring case. No match yields -1, which validateFields later rejects.
            int ctID = getContactTypeID(_view.getDropDownListSelectedText(CONTACTS_TYPE));
            _contact.setctid(ctID);
            break;

        case CONTACTS_TITLE:
            // Keep track of the selected title
            set_selectedState(selectedIndex);
            String selState = _view.getDropDownListSelectedText(CONTACTS_TITLE);
            _contact.settitle(selState);
            break;

        default:
            super.onDropDownItemSelected(selectedIndex, dropDownListId, selectedText, selectedValue);
        }
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        // Returns true for every ID handled here; for any other ID it returns whatever the base
        // class reports.
        boolean handled = true;
        switch(buttonId)
        {
        case CONTACT_SAVE:
            onSave();
            break;

        case CONTACT_CANCEL:
            onCancel();
            break;

        // The five section bars each toggle only their own section.
        case CONTACT_SECTIONBAR_1:
            _sectionHelper.toggleSection(buttonId);
            break;

        case CONTACT_SECTIONBAR_2:
            _sectionHelper.toggleSection(buttonId);
            break;

        case CONTACT_SECTIONBAR_3:
            _sectionHelper.toggleSection(buttonId);
            break;

        case CONTACT_SECTIONBAR_4:
            _sectionHelper.toggleSection(buttonId);
            break;

        case CONTACT_SECTIONBAR_5:
            _sectionHelper.toggleSection(buttonId);
            break;

        // Opens the picker. The chosen source arrives later through childFinished.
        case CONTACTS_REFERRALSOURCE_SELECT:
            selectReferralSource();
            break;

        default:
            handled = super.onButtonPressed(buttonId);
        }

        return handled;
    }

    /**
     * Formats the phone number in to the format Android expects
     * @param phone The phone number to format
     * @return the digits of the number without punctuation, or null
     */
    protected String formatPhoneNumberToAndroidFormat(String phone)
    {
        String formatted = null;
        if(phone != null)
        {
            // Removes only parentheses, spaces and hyphens; other characters such as '+' or '.'
            // stay in the result.
            formatted = phone.replace( "(","" );
            formatted = formatted.replace( ")","" );
            formatted = formatted.replace( " ","" );
            formatted = formatted.replace( "-","" );

            // An 11-character result loses its first character and a 12-character one loses its
            // first two; other lengths are returned as they are. For example, "1 (555) 555-0100"
            // strips to "15555550100" (11 characters) and then becomes "5555550100", and
            // "+15555550100" (12 characters) also becomes "5555550100".
            if(formatted.length() == 11)
            {
                formatted = formatted.substring(1);
            }
            else if(formatted.length() == 12)
            {
                formatted = formatted.substring(2);
            }
        }
        return formatted;
    }

    /**
     * Reformats the Phone Number into the format WinMo expects
     * @param phone The phone number you wish to format
     * @return the formatted phone number, or null
     */
    protected String formatPhoneNumberToWinMoFormat(String phone)
    {
        String formatted = null;
        if(phone != null)
        {
            // Starts from the stripped form, so lengths 11 and 12 never reach the switch, because
            // they were already cut to 10.
            formatted = formatPhoneNumberToAndroidFormat(phone);

            // Cases fall through on purpose: each drops one leading character and continues, so
            // every length from 10 to 14 ends at 10 before the digit check. For example,
            // "0015555550100" (13 characters) loses three characters and becomes "5555550100".
            // Lengths outside 10 to 14 skip the switch and come back stripped but unpunctuated.
            switch(formatted.length())
            {
            case 14:
                formatted = formatted.substring(1);
            case 13:
                formatted = formatted.substring(1);
            case 12:
                formatted = formatted.substring(1);
            case 11:
                formatted = formatted.substring(1);
            case 10:

                // Check to make sure all characters are numbers
                boolean isNumerical = true;
                // Any character other than a digit or hyphen, such as '+' or '.', makes the method
                // return the stripped string instead of the punctuated form.
                for(int i = 0, length = formatted.length(); i < length; i++) {
                    char c = formatted.charAt(i);
                    if(Character.isDigit(c) || c == '-')
                        continue;


                    isNumerical = false;
                    break;
                }
                if(isNumerical)
                {
                    // format it like (555) 555-0100

                    StringBuilder builder = new StringBuilder();
                    // For example, "5555550100" becomes "(555) 555-0100"; substring(6) takes the
                    // last four digits.
                    builder.append("(");
                    builder.append(formatted.substring(0, 3));
                    builder.append(") ");
                    builder.append(formatted.substring(3,6));
                    builder.append("-");
                    builder.append(formatted.substring(6));
                    return builder.toString();

                }
                break;

            }
        }
        return formatted;
    }

    /**
     * Copies each edited text into the contact as the user types, so the contact always matches
     * the form. Returns false for field IDs it does not own and changes nothing for them.
     */
    @Override
    public boolean onTextEditChanged(int fieldId, String newTextValue)
    {
        switch(fieldId)
        {

            case CONTACTS_DETAILS:
                _contact.setnotes(newTextValue);
                break;
            case CONTACTS_FIRSTNAME:
                _contact.setfirstname(newTextValue);
                break;
            case CONTACTS_LASTNAME:
                _contact.setlastname(newTextValue);
                break;
            case CONTACTS_EXTENSION:
                _contact.setextension(newTextValue);
                break;
            case CONTACTS_BESTTIME:
                _contact.setbesttime(newTextValue);
                break;
            case CONTACTS_SCHEDULE:
                _contact.setschedule(newTextValue);
                break;
            case CONTACTS_EMAIL:
                _contact.setemail(newTextValue);
                break;
            case CONTACTS_HOMEPHONE:
                _contact.sethomephone(newTextValue);
                break;
            case CONTACTS_WORKPHONE:
                _contact.setworkphone(newTextValue);
                break;
            case CONTACTS_MOBILEPHONE:
                _contact.setmobilephone(newTextValue);
                break;
            // The title can arrive as text here as well as from its drop-down; both paths set the
            // same field.
            case CONTACTS_TITLE:
                _contact.settitle(newTextValue);
                break;

            case CONTACTS_DATE1_DESC:
                _contact.setdate1desc(newTextValue);
                break;
            case CONTACTS_DATE2_DESC:
                _contact.setdate2desc(newTextValue);
                break;
            case CONTACTS_COMPANION:
                _contact.setcompanion(newTextValue);
                break;
            case CONTACTS_CHILDREN:
                _contact.setchildren(newTextValue);
                break;
            case CONTACTS_FAVFOOD:
                _contact.setfoods(newTextValue);
                break;
            case CONTACTS_RESTAURANT:
                _contact.setrestaurants(newTextValue);
                break;
            case CONTACTS_HOBBIES:
                _contact.sethobbies(newTextValue);
                break;
            case CONTACTS_EDUCATION:
                _contact.seteducation(newTextValue);
                break;
            case CONTACTS_PROFESSIONALORG:
                _contact.setprofessionalOrg(newTextValue);
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Each date field opens a picker seeded with the stored value. A null result leaves the
     * contact and the view unchanged. Otherwise the time part is zeroed before storing, so only
     * the calendar day is kept, and the view is refreshed from the stored value. All four date
     * fields return true.
     */
    @Override
    public boolean onDateTimePressed(int fieldId, boolean restriction)
    {
        HDateTime defaultDate = new HDateTime();

        switch (fieldId)
        {
            case CONTACTS_BIRTHDAY:
                defaultDate = _contact.getbirthday();
                HDateTime birthdayDate = _view.pickDate(defaultDate, null, null);
                if (birthdayDate!=null)
                {
                    _contact.setbirthday(birthdayDate.setTimePartZero());
                    _view.setDateTime(CONTACTS_BIRTHDAY, _contact.getbirthday());
                }
                return true;
            case CONTACTS_ANNIVERSARY:
                defaultDate = _contact.getanniversary();
                HDateTime anniversaryDate = _view.pickDate(defaultDate, null, null);
                if (anniversaryDate!=null)
                {
                    _contact.setanniversary(anniversaryDate.setTimePartZero());
                    _view.setDateTime(CONTACTS_ANNIVERSARY, _contact.getanniversary());
                }
                return true;
            case CONTACTS_DATE1:
                defaultDate = _contact.getdate1();
                HDateTime date1 = _view.pickDate(defaultDate, null, null);
                if (date1!=null)
                {
                    _contact.setdate1(date1.setTimePartZero());
                    _view.setDateTime(CONTACTS_DATE1, _contact.getdate1());
                }
                return true;
            case CONTACTS_DATE2:
                defaultDate = _contact.getdate2();
                HDateTime date2 = _view.pickDate(defaultDate, null, null);
                if (date2!=null)
                {
                    _contact.setdate2(date2.setTimePartZero());
                    _view.setDateTime(CONTACTS_DATE2, _contact.getdate2());
                }
                return true;
            default:
                return super.onDateTimePressed(fieldId, restriction);
        }
    }

    /**
     * Both drop-downs read from _contact, so the contact must exist and the types must be loaded
     * first.
     */
    private void populateSpinners()
    {
        populateContactsType();
        populateTitles();
    }

    /**
     * Copies every row in the order the query returns. Rows are not filtered on their active flag.
     */
    private void loadContactTypes()
    {
        List<ContactTypes> contactTypes = ContactTypesQuery.loadAll(_db);
        ContactType ct = null;
        for(ContactTypes typeItem : contactTypes)
        {
            ct = new ContactType();
            ct.setId(typeItem.getid());
            ct.setDescription(typeItem.getdescription());
            ct.setActive(typeItem.getactive());
            _contactTypes.add(ct);
        }
    }
    /**
     * Returns the ID of the first type whose description equals the given text, ignoring case, or
     * -1 when none matches.
     */
    public int getContactTypeID(String description)
    {

        for(ContactType ct : _contactTypes)
        {
            if(ct.getDescription().equalsIgnoreCase(description))
            {
                return ct.getId();
            }
        }
        return -1;

    }

    /**
     * Populates the contact type drop down
     */
    protected void populateContactsType()
    {
        List<String> elements = new ArrayList<String>();
        for(ContactType ct : _contactTypes)
        {
            elements.add(ct.getDescription());
        }

        // getctid can be null for a new contact, which gives -1 and leaves the drop-down
        // unselected. A pick made earlier in this presenter takes priority over the stored type.
        int selectedIndex = _contact.getctid() == null ? -1 : getContactTypeIndex(_contact.getctid());
        _view.setDropDownListItems(CONTACTS_TYPE, elements, _selectedContactType != -1 ? _selectedContactType : selectedIndex, true);
    }

    /**
     * Converts a type ID into its drop-down position. For example, with types loaded as IDs 7, 3
     * and 9, ID 9 gives 2. An ID that is not in the list, or -1 itself, gives -1.
     */
    private int getContactTypeIndex(int id)
    {
        int selectedIndex = -1;
        if(id == -1)
        {
            return selectedIndex;
        }

        // Position of the matching contact type is returned
        int diagnosesIteration = 0;
        for(ContactType ct : _contactTypes)
        {
            if(ct.getId() == id)
            {
                return diagnosesIteration;
            }
            diagnosesIteration++;
        }
        return selectedIndex;
    }

    /**
     * Loads the possible Titles
     */
    private void populateTitles()
    {
        // Fixed title list. A stored title is matched ignoring case, so "dr." selects "Dr.", while
        // a title not in the list selects nothing.
        List<String> elements = new ArrayList<String>();
        elements.add("Mr.");
        elements.add("Mrs.");
        elements.add("Ms.");
        elements.add("Dr.");


        int selectedIndex = getTitleIndex(elements, _contact.gettitle());
        _view.setDropDownListItems(CONTACTS_TITLE, elements, selectedIndex, false);
    }

    /**
     * Returns the position of the first entry equal to id, ignoring case, or -1 for a null id or
     * no match.
     */
    private int getTitleIndex(List<String> sites, String id)
    {
        int selectedIndex = -1;
        if(id == null)
        {
            return selectedIndex;
        }

        // Position of the matching title is returned
        int stateInterator = 0;
        for(String titleString : sites)
        {
            if(titleString.equalsIgnoreCase(id))
            {
                return stateInterator;
            }
            stateInterator++;
        }
        return selectedIndex;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its message and
     * returns false, so the user sees one problem per save attempt.
     */
    private boolean validateFields()
    {
        // Only a new contact needs a picked referral source; edit mode skips this check.
        if(!_editMode && _groupId == -1)
        {
            _view.showMessageBox("You must select a Referral Source");
            return false;
        }

        if(Utilities.isNullOrEmpty(_contact.getfirstname()))
        {
            _view.showMessageBox("You must enter a first name");
            return false;
        }

        // A type ID of -1 comes from a description that matched no type.
        if(_contact.getctid() == null || _contact.getctid() < 0)
        {
            _view.showMessageBox("You must enter a type");
            return false;
        }
        // A description is required only when its date is valid. Whitespace-only text counts as
        // empty.
        if(RslUtilities.isValidDate(_contact.getdate1()))
        {
            if(_contact.getdate1desc() == null || _contact.getdate1desc().trim().length() < 1)
            {
                _view.showMessageBox("Please enter a description for Date1");
                return false;
            }
        }
        if(RslUtilities.isValidDate(_contact.getdate2()))
        {
            if(_contact.getdate2desc() == null || _contact.getdate2desc().trim().length() < 1)
            {
                _view.showMessageBox("Please enter a description for Date2");
                return false;
            }
        }

        // Now if an email is provided then check the format of it
        String email = _contact.getemail();
        if(email != null && email.length() > 0)
        {
            email = email.trim();
            // An email must be in the form aaa@bbb.xxx

            boolean valid = email.length() >= 4 && email.contains("@") && email.charAt(email.length()-4) == '.';

            if(!valid)
            {
                _view.showMessageBox("Email must be in the form \"aaa@bbb.xxx\"");
                return false;
            }
        }

        // Now check the phone numbers for format
        if(!Utilities.isNullOrEmpty(_contact.gethomephone()) && formatPhoneNumberToAndroidFormat(_contact.gethomephone()).length() < 10)
        {
            // Reached when the stripped home number has fewer than 10 characters, for example
            // "555-0100" stripped to "5550100". The work and mobile numbers below follow the same
            // rule.
            _view.showMessageBox("Home phone must include an area code");
            return false;
        }

        if(!Utilities.isNullOrEmpty(_contact.getworkphone()) && formatPhoneNumberToAndroidFormat(_contact.getworkphone()).length() < 10)
        {
            _view.showMessageBox("Work phone must include an area code");
            return false;
        }

        if(!Utilities.isNullOrEmpty(_contact.getmobilephone()) && formatPhoneNumberToAndroidFormat(_contact.getmobilephone()).length() < 10)
        {
            _view.showMessageBox("Mobile phone must include an area code");
            return false;
        }

        return true;
    }

    /**
     * Any unsaved change to the contact makes leaving ask the user first; otherwise the screen can
     * be left at once.
     */
    @Override
    public IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        if(_contact.isDirty())
        {
            return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        }
        else
            return IBasePresenter.CancelQueryBehavior.LEAVE;
    }

    /**
     * Closes only when nothing is pending. When the contact is dirty, this method does nothing
     * itself.
     */
    public void onCancel()
    {
        IBasePresenter.CancelQueryBehavior cqb = getCancelBehavior();
        if(cqb == IBasePresenter.CancelQueryBehavior.LEAVE)
        {
            _view.close();
        }
    }

    /**
     * Nothing happens if validation fails. After a successful save, a new contact is appended to
     * the caller's list and the result code is set to Save before the base onSave runs.
     */
    @Override
    public void onSave()
    {
        if(validateFields())
        {
            saveContact();

            // An edited contact is the object passed in and was changed in place, so it is not
            // appended.
            if(!_editMode && _contactList != null)
            {
                _contactList.add(_contact);
            }

            _resultCode = BasePresenter.ResultCodes.Save.Code;

            super.onSave();
        }
    }

    /**
     * Only a saved result from the referral source picker is handled here. Its ID and type replace
     * the current values, and the next saveContact writes them to the contact. Anything else goes
     * to the base class.
     */
    @Override
    public void childFinished(IBasePresenter child)
    {
        if (child.getResultCode()==BasePresenter.ResultCodes.Save.Code)
        {
            if (child instanceof ReferralSourcesPresenter)
            {
                ReferralSourcesPresenter view = (ReferralSourcesPresenter)child;

                // Set the referral source ID
                _groupId = view.getSelectedID();

                // Now set the group type
                _groupType = view.getSelectedGroupType();
                // The three-argument getGroupText returns the title alone, so the description is
                // not shown.
                String groupText = getGroupText(_groupType, view.getSelectedTitle(), view.getSelectedDesc());

                _view.setText(CONTACTS_REFERRALSOURCE, groupText, 1);
                return;
            }
        }
        super.childFinished(child);
    }

    /**
     * Opens the referral source picker
     */
    private void selectReferralSource()
    {
        _view.startView(RslViewType.ReferralSources, new ReferralSourcesPresenter(_rslstate, true));
    }

    /**
     * Order matters here. A new contact gets its ID, and the group is set, before the calendar
     * push, because each event uses the contact ID as its event ID and the group to load its
     * location.
     */
    private void saveContact()
    {

        // Only new contacts get a generated ID; an edited contact keeps its own.
        if (!_editMode)
            _contact.setconid(RslUtilities.getUniqueID()); //Generate a unique number

        // Reformat the phone numbers as needed
        _contact.sethomephone(formatPhoneNumberToWinMoFormat(_contact.gethomephone()));
        // Like the home number above, phone numbers are stored in punctuated form, for example
        // "555-555-0100" becomes "(555) 555-0100". A null number stays null.
        _contact.setworkphone(formatPhoneNumberToWinMoFormat(_contact.getworkphone()));
        _contact.setmobilephone(formatPhoneNumberToWinMoFormat(_contact.getmobilephone()));

        // Every save marks the contact active.
        _contact.setactive('Y');
        // The transaction type is derived from the current one; a new contact starts as Add from
        // the constructor.
        _contact.settransType(TransactionType.evalTranstypeForUpdate(_contact.gettransType()).Code);

        // Taken from _groupId, so a referral source picked after construction is saved.
        _contact.setgroupid(_groupId);

        // The calendar push needs both settings on. It runs inside a progress indicator, before
        // the database write.
        if(Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() && Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean())
        {
            _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString());
            pushDatesToNativeCalendar();
            _view.finishWorkInProgress();
        }

        // Stores the value returned by saveLW. The group type is passed along with the contact.
        set_conId(ContactQuery.saveLW(_db, _groupType, _contact));
    }

    /**
     * Each valid date sends one event through the sync API, anniversary first and then birthday.
     */
    private void pushDatesToNativeCalendar()
    {
        HDateTime annDateTime = _contact.getanniversary();
        HDateTime birthDateTime = _contact.getbirthday();

        // Get access to the sync utils API
        ICalendarSyncUtils syncUtils = BusinessApplication.getApplication().CalendarSyncUtilsAPI();

        // Load the referral source, used for the event location
        if(_referralSource == null)
        {
            _referralSource = ReferralSourcesQuery.loadForIDAndRefType(_db, _groupId, _groupType);
        }

        // Only the anniversary and birthday dates are sent. date1 and date2 are not. A null or
        // invalid date adds no event.
        if(annDateTime != null && RslUtilities.isValidDate(annDateTime))
        {
            ICalendarEvent addOrUpdateAnnEvent = createCalendarEvent(CalendarEventType.Anniversary, annDateTime);
            syncUtils.updateEventToCalendar(addOrUpdateAnnEvent);
        }
        if(birthDateTime != null && RslUtilities.isValidDate(birthDateTime))
        {
            ICalendarEvent addOrUpdateBirthEvent = createCalendarEvent(CalendarEventType.Birthday, birthDateTime);
            syncUtils.updateEventToCalendar(addOrUpdateBirthEvent);
        }
    }

    /**
     * Creates a calendar event
     * @param eventType The type of event to create
     * @param date The date of the event
     * @return a calendar event object
     */
    private ICalendarEvent createCalendarEvent(CalendarEventType eventType, HDateTime date)
    {
        // Joins the first and last name with a space, treats null parts as empty, and trims the
        // result, so a contact with only a first name gets no trailing space.
        String name = String.format("%s %s",
                _contact.getfirstname() == null ? "" : _contact.getfirstname(),
                _contact.getlastname() == null ? "" : _contact.getlastname()).trim();

        CalendarEvent addOrUpdateEvent = new CalendarEvent();
        // Both events of a contact share the contact's ID as their event ID and differ only by
        // event type.
        addOrUpdateEvent.setEventID((long) _contact.getconid());
        addOrUpdateEvent.setEventType(eventType);
        addOrUpdateEvent._title = name;

        // With no referral source found, the location is empty rather than null.
        if(_referralSource != null)
        {
            addOrUpdateEvent._location = _referralSource.getAddressString(false);
        }
        else
        {
            addOrUpdateEvent._location = "";
        }

        // Normalize the date for the native calendar
        date = CalendarEvent.normalizeDateForNativeCalendar(date);
        // Start and end are the same instant, giving a zero-length event at the normalized date.
        addOrUpdateEvent.setStartMillis(date.getTime());
        addOrUpdateEvent.setEndMillis(date.getTime());

        return addOrUpdateEvent;
    }


    /**
     * True when an existing contact was passed to the constructor.
     */
    public boolean isEditMode() {
        return _editMode;
    }

    /**
     * In-memory copy of one ContactTypes row. It is used to build the type drop-down and to map
     * between descriptions, IDs and positions.
     */
    public static class ContactType {
        private String description;
        private Character active;
        private int id;

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setActive(Character active) {
            this.active = active;
        }

        public Character getActive() {
            return active;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
    /**
     * Called when a title is picked; it stores the drop-down index.
     */
    public void set_selectedState(int _selectedState) {
        this._selectedState = _selectedState;
    }


    public int get_selectedState() {
        return _selectedState;
    }

    /**
     * Set from the save result in saveContact.
     */
    public void set_conId(int _conId) {
        this._conId = _conId;
    }


    public int get_conId() {
        return _conId;
    }

    /**
     * Ignores groupType and desc and returns the title unchanged, which may be null.
     */
    private String getGroupText(int groupType, String title, String desc)
    {
        return title;
    }
}
