package com.zenlano.rsl.business;

import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.query.CallsReportQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.security.InvalidParameterException;

public final class RslUtilities 
{
	private RslUtilities() {}

    private final static String CONTACT_NAME_NOT_AVAILABLE = "N/A";

    private final static String NA = "N/A";

    private final static String NO_PHONE_LINK = "<TR><TD COLSPAN=2><P><SMALL><B>%s</B></SMALL></P></TD></TR>";
    private final static String PHONE_LINK = "<TR><TD COLSPAN=2><P><SMALL><a href=\"phone:%s\" style=\"text-decoration:none\"><B>%s</B></a></SMALL></P></TD></TR>";

	/**
	 * Adds the increment to the current time in milliseconds, so several ids taken within the same
	 * millisecond can be made distinct. For example, increments 0, 1 and 2 give three adjacent
	 * values. Negative increments are rejected.
	 */
	public static Long getUniqueID(int increment)
    {
        if (increment < 0)
            throw new InvalidParameterException("Negative value is not supported for incremental");

        HDateTime now = new HDateTime();

        return (Long)(now.getTime() + increment);
    }
	
    /**
     * Gets a locally unique identifier made of the low 48 bits of the current time.
     */
    public static Long getLocallyUniqueIDLong()
    {
		long l = (new HDateTime()).getTime();
		long source = 0x0000FFFFFFFFFFFFL;
		return l & source;
    }

    /**
     * Gets an identifier made of the low 32 bits of the current time, made non-negative.
     */
    public static Integer getUniqueID()
    {
    	// The mask of all ones keeps every bit, so the int cast alone keeps the low 32 bits.
    	// Values can repeat after about 49.7 days, and two times whose low bits differ only in
    	// sign map to the same id.
    	Long values = (new HDateTime()).getTime();
    	long l = values;
		long source = ~0L;
		Integer retVal = (int)(l & source);
    	// Integer.MIN_VALUE has no positive counterpart, so negating it gives it back still
    	// negative.
    	if(retVal < 0)
    		retVal = retVal * -1;
        return retVal;
    }

	/**
	 * Three forms count as "no date": null, the 1 Jan 1900 sentinel built by getInvalidDate, and
	 * epoch time 0. HDateTime months start at 0, so January is month 0.
	 */
	public static boolean isInvalidDate(HDateTime dateTime)
	{
        boolean retVal = false;

		if (dateTime == null)
			retVal = true;
		else if ((dateTime.getMonth() == 0) && (dateTime.getDate() == 1) && (dateTime.getYear() == 1900))
			retVal = true;
		else if (dateTime.getTime() == 0L)
			retVal = true;
		else
			retVal = false;	
		
		return retVal;
	}

	public static HDateTime getInvalidDate() {
		HDateTime dateTime = new HDateTime().setMonth(0).setDayOfMonth(1).setYear(1900).setTimePartZero();
		
	    return dateTime;
	}
	
	public static boolean isValidDate(HDateTime dateTime)
	{
		return !isInvalidDate(dateTime);
	}

    public static String getDisplayableName(String title, String firstName, String lastName) {
        return getDisplayableName(title, firstName, lastName, CONTACT_NAME_NOT_AVAILABLE, true);
    }

    /**
     * If only one name is present, the title is dropped. A lone last name is returned as it is. A
     * lone first name is returned through the initial value of name. If both are missing,
     * alternateName is returned, and it may be null.
     */
    public static String getDisplayableName(String title, String firstName, String lastName, String alternateName, boolean isFirstNameFirst) {
        String fullName;
        String name = firstName;

        if (Utilities.isNullOrEmpty(title)) {
            fullName = "";
        } else {
            fullName = title + " ";
        }

        boolean haveFirst = !Utilities.isNullOrEmpty(firstName);
        boolean haveLast = !Utilities.isNullOrEmpty(lastName);

        if (haveFirst && haveLast) {
            if (isFirstNameFirst) {
                name = String.format("%s%s %s", fullName, firstName, lastName);
            } else {
                name = String.format("%s%s, %s", fullName, lastName, firstName);
            }
        } else if ((!haveFirst && !haveLast)) {
            name = alternateName;
        } else if (haveLast) {
            name = lastName;
        } 

        return name;
    }


    public static String getPhysicianOfficeName(String firstName, String lastName, String city, String street) {
        // Passing "" as the alternate means a missing name leaves only the city and street lines.
        // trim() then removes the leading newline.
        String fullName = RslUtilities.getDisplayableName(null, firstName, lastName, "", false);

        if (!Utilities.isNullOrEmpty(city))
            fullName += "\n" + city;

        if (!Utilities.isNullOrEmpty(street))
            fullName += "\n" + street;

        return fullName.trim();
    }

    public static String getGroupText(IDatabase db, int groupType, int groupID){

        String groupText = null;

        // group type 0 is described by a physician name and address, group type 1 by its first column
        if(groupType == 0 || groupType == 1)
        {
            IQueryResult resultSet = null;
            resultSet = CallsReportQuery.getGroupInfo(db, groupID, groupType);

            // This if/else has no braces and nests inside a braceless if. The final else pairs
            // with the outer moveNext() test, so an empty result gives "".
            if(resultSet.moveNext())
                if(groupType == 0)
                    groupText = RslUtilities.getPhysicianOfficeName(resultSet.getStringAt("firstname"), resultSet.getStringAt("lastname"), resultSet.getStringAt("city"), resultSet.getStringAt("address"));
                else if(groupType == 1)
                    groupText = resultSet.getStringAt(0);
                else
                    groupText = "Unknown referral type!";
            else
                groupText = "";

            // Closed only on the normal path. An exception while reading the row leaves the result
            // open.
            resultSet.close();
        }
        else
            groupText = "<Click to select REFERRAL SOURCE>";

        // All three outcomes are escaped, including the "<Click …>" prompt, so its angle brackets
        // show as text.
        return Utilities.htmlSafe(groupText);
    }

    /**
     * Finds out if it was AC who created the record, which is confirmed by the evaluating it against 'Add'
     */
    public static boolean isRecordCreatedOnDevice(final TransactionType trnsType){
        return trnsType == TransactionType.Add;

    }

    /**
     * Finds out if it was AC who created the record, which is confirmed by the evaluating it against 'Code for Add'
     */
    public static boolean isRecordCreatedOnDevice(final Character char1){
        return isRecordCreatedOnDevice(TransactionType.transTypeDBStringToEnum(char1));

    }

    /**
     * Helper to determine if the object has been deleted
     * @param lwState state of the record
     * @param transType transaction type code of the record
     * @return true if the record is deleted
     */
    public static boolean isRecordDeleted(final LWBase.LWStates lwState, final Character transType){
        // Device-created records have never been synced, so deletion is read from the local state.
        // Synced records carry deletion in their transaction code. A null transType here fails on
        // the equals call.
        boolean isNewRecordCreatedOnDevice = isRecordCreatedOnDevice(transType);
        if(isNewRecordCreatedOnDevice)
            return lwState == LWBase.LWStates.DELETED;
        else
            return transType.equals(TransactionType.Delete.Code);
    }	

    //format phone number as (999) 999-9999, removes extra digits
    public static String formatPhoneNumber(final String number)
    {
        //if the number is null or empty do nothing
        if (Utilities.isNullOrEmpty(number))
            return "";

        // Strips every non-digit. For example, "+1 (555) 123-4567 ext 89" becomes "1555123456789",
        // which has 13 digits, and the last 10 give "(512) 345-6789".
        String processed = number.replaceAll("[\\D\\s]", "");

        //if the number has 10+ digits, remove extra digits at the front
        if (processed.length() > 10 && processed.length() < 14)
            processed = processed.substring(processed.length() - 10);
        
        //if the remaning number of digits is not equal to 10 phone number is invalid
        if (processed.length() != 10)
            return processed;

        return String.format("(%s) %s-%s", processed.substring(0, 3),
                                           processed.substring(3, 6),
                                           processed.substring(6, 10));
    }

    public static String formatPhoneNumberDashesOnly(final String phone)
    {
        //if the number is null or empty do nothing
        if (Utilities.isNullOrEmpty(phone))
            return "";

        String processed = phone.replaceAll("[\\D\\s]", "");

        //if the number has 10+ digits, remove extra digits at the front
        if (processed.length() > 10 && processed.length() < 14)
            processed = processed.substring(processed.length() - 10);

        //if the remaning number of digits is not equal to 10 phone number is invalid
        if (processed.length() != 10)
            return processed;

        return String.format("%s-%s-%s", processed.substring(0, 3),
                                             processed.substring(3, 6),
                                             processed.substring(6, 10));
    }

    /**
     * This helper method takes a string parameter to determine label and
     * also a string parameter to configure the phone link.
     * @param label Label for phone link
     * @param phone Phone Number and extension
     * @return Phone Link string for window binding.
     */
    public static String makePhoneLink(final String label, final String phone) {


        String link;

        final String disabledPhoneDiv = NO_PHONE_LINK;
        final String enabledPhoneDiv = PHONE_LINK;
        final String defaultLabel = label;

        if (phone == null) {
            link = String.format(disabledPhoneDiv, label);
            return link;
        }

        // Everything after the first "x" is the extension. Only the part before it is formatted
        // and checked for ten digits.
        String[] phoneFields = phone.split("x");
        String processedPhone = formatPhoneNumber(phoneFields[0]);
        if (processedPhone.replaceAll("[\\D\\s]", "").length() != 10) {
            // When there are not ten digits, the label and the raw digits are shown without a
            // link. The label is put into HTML as it is, without escaping.
            link = String.format(disabledPhoneDiv, defaultLabel + processedPhone);
        }
        else {
            // The href uses the formatted number without the extension. The visible text appends
            // "x" and the extension when one was given.
            link = String.format(enabledPhoneDiv, processedPhone,
					defaultLabel + ((phoneFields.length == 1) ? processedPhone : processedPhone + "x" + phoneFields[1]));
        }


        return link;
    }

    /**
     * Builds a phone link for non table based displays.  Lw based displays should use normal makePhoneLink method
     * @param phone Phone Number and extension
     * @return Phone Link string for putting into query result display string.
     */
    public static String makePhoneLinkNonTableBased(final String phone) {

    	String link = "";
    	
        if (phone == null) {
            return link;
        }

        String[] phoneFields = phone.split("x");
        String processedPhone = formatPhoneNumberDashesOnly(phoneFields[0]);
        if (processedPhone.replaceAll("[\\D\\s]", "").length() != 10) {
            link = processedPhone;
        }
        else {
            String processedPhoneExt = (phoneFields.length == 1) ? processedPhone : 
            	processedPhone + "x" + phoneFields[1];
            
			// This compares references, not contents, so only the exact "N/A" constant object is
			// passed through. Such a value would already have failed the ten-digit check above.
			link = (phone != NA) ? "<a href='tel:" + processedPhone + "'><u>"+
					processedPhoneExt + "</u></a>" : phone;
        }
        return link;
    }
}
