/*
 * Static helpers for text and collection handling: case-insensitive list checks, joining and
 * splitting delimited text, HTML and SQL literal escaping, Y/N flag and boolean conversion,
 * null-to-default substitution, parsing that yields null or zero on failure, display formatting,
 * and byte range comparison. There is no mutable state, only constants, and the private
 * constructor blocks instances. Several helpers build on each other: join(Collection) delegates to
 * the separator overload, toDisplayText relies on toBoolean, and many methods use
 * isNullOrEmpty(String), which treats whitespace-only text as empty.
 */
package com.zenlano.core;

import com.zenlano.interfaces.HDateTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class Utilities {

  /**
   * The char and String pairs encode booleans as database flags; boolean2DBFlagChar and
   * boolean2DBFlag produce them.
   */
  public static final char DB_TRUE  = 'Y';  
  public static final char DB_FALSE = 'N';
  public static final String DB_TRUE_STRING  = "Y";
  public static final String DB_FALSE_STRING = "N";
    
  public static final char DB_INCLUDE = 'I';  
  public static final char DB_EXCLUDE = 'E';
  public static final String DB_NA_STRING = "NA";

  private Utilities() {
  }

  /**
   * A null value is checked with list.contains(null) because calling equalsIgnoreCase on it would
   * throw; a non-null value never matches null elements, since equalsIgnoreCase(null) is false.
   */
  public static boolean listContainsIgnoreCase(List<String> list, String value){
    if(value == null){
      return list.contains(null);
    }else{
      for(String s : list){
        if(value.equalsIgnoreCase(s)){
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * Keeps the order and duplicates of test, e.g. list [a, B] and test [A, c, c] give [c, c].
   */
  public static List<String> itemsNotInList(List<String> list, List<String> test){
    List<String> result = new ArrayList<String>();
    
    for(String s : test){
      if(!listContainsIgnoreCase(list,s)) result.add(s);
    }
    
    return result;
  }
  
  /**
   * Joins elements together into a delimited String.  It will attempt to use the 
   * element object.toString() 
   */
  public static String join(final Collection<?> items, final String separatorString) {
    if (items.isEmpty()) {
      return "";
    }
    
    // The capacity of 8 characters per item only presizes the builder and does not limit the
    // output.
    final StringBuilder result = new StringBuilder(items.size() * 8);
    
    for(Object item: items) {
      // Null items add no separator either, so [a, null, b] with "," gives "a,b".
      if(item == null) {
        continue;
      }
      
      result.append(item.toString());
      result.append(separatorString);
    }
    
    // Removes the one trailing separator, e.g. "x; y; " becomes "x; y"; if every item was null the
    // builder is empty and "" is returned.
    return result.length() > 0 ? result.substring(0, result.length() - separatorString.length()) : "";
  }
  

  /**
   * Default separator for join(Collection) and splitToIntegers(String).
   */
  private static final String _delimiter = ",";
  
  /**
   * Joins elements together into a comma-delimited String.  It will attempt to use the 
   * element object.toString() 
   */
  public static String join(final Collection<?> items) {
    return join(items, _delimiter);
  }

  public static String joinToSqlString(final Collection<?> items){
    if (items.isEmpty()) {
      return "";
    }
    
    final StringBuilder result = new StringBuilder(items.size() * 8);
    
    for(Object item: items) {
      if(item == null) {
        continue;
      }
      
      result.append('\'');
      // Embedded quotes are doubled as SQL string literals require, so [O'Neil, 5] gives
      // 'O''Neil','5'.
      result.append(item.toString().replace("'", "''"));
      result.append("',");
    }
    
    // Only the final comma is dropped, because each item ends with "',".
    return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
  }

  /**
   * Same quoting as the Collection overload; null entries are skipped and an empty array gives "".
   */
  public static String joinToSqlString(String[] vals){
    if (vals.length==0) {
      return "";
    }
    
    final StringBuilder result = new StringBuilder(vals.length * 8);
    
    for(String val: vals) {
      if(val == null) {
        continue;
      }
      
      result.append('\'');
      result.append(val.replace("'", "''"));
      result.append("',");
    }
    
    return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
  }


  public static byte[] splitToBytes(String s){
    // Keeps only digits, minus signs and commas, so "1, -2 ,x3" becomes "1,-2,3"; StringTokenizer
    // then drops empty tokens, so the array length matches the token count.
    s = s.replaceAll("[^-\\d,]","");
    StringTokenizer st = new StringTokenizer(s,",");
    byte[] ret = new byte[st.countTokens()];
    int count = 0;
    while(st.hasMoreTokens()){
      String sub = st.nextToken();
      if ( !sub.equals ("")){
        // Throws NumberFormatException for values outside -128..127 or for a token like "1-2" left
        // by stripping.
        ret[count++] = Byte.parseByte(sub);
      }
    }
    return ret;
  }
  
  public static List<Integer> splitToIntegers(String s){
    return splitToIntegers(s, _delimiter, false);
  }
  
  public static List<Integer> splitToIntegers(String s, String delimiter){
    return splitToIntegers(s, delimiter, false);
  }
  
  public static List<Integer> splitToIntegers(String s, String delimiter, boolean fSkipNonNumericTokens){
    ArrayList<Integer> ret = new ArrayList<Integer>();

    // The delimiter is placed unescaped inside a regex character class, so it must not contain
    // characters such as ] or \; minus signs are removed, so "-5" yields 5.
    s = s.replaceAll(String.format("[^0-9%s]", delimiter),"");
    StringTokenizer st = new StringTokenizer(s,delimiter);
    while(st.hasMoreTokens()){
      String sub = st.nextToken();
      if (!sub.equals("")){
        try{
          // After stripping, tokens hold digits only, so this fails only when a value overflows
          // int, e.g. "99999999999"; the flag decides whether that token is skipped or the
          // exception is rethrown.
          ret.add(Integer.parseInt(sub));
        }catch(NumberFormatException e){
          //skip if bad conversion & fSkipNonNumericTokens is true 
          if (!fSkipNonNumericTokens)
            throw e;
        }
      }
    }
    return ret;
  }
  
  public static List<String> splitToStrings(String s){
    return splitToStrings(s, ",");
  }
  
  /**
   * Null or "" gives an empty mutable list; the delimiter is a regex, tokens are not trimmed, and
   * String.split drops trailing empties, so "a,,b," gives [a, "", b].
   */
  public static List<String> splitToStrings(String s, String delimiter){
    List<String> ls = new ArrayList<String>();
    if (s != null && s.equals("") == false){
      ls.addAll(Arrays.asList(s.split(delimiter)));
    }
    return ls;
  }
  
  public static String join(int[] arr) {
    StringBuilder items = new StringBuilder(arr.length * 6);
    
    for(int v : arr) {
      items.append(v);
      items.append(",");
    }
    return items.length() > 0 ? items.substring(0, items.length() - 1) : "";
  }
  
  public static String join(byte[] arr) {
    StringBuilder items = new StringBuilder(arr.length * 6);
    
    // Bytes are widened to int, so they print signed, e.g. -1 rather than 255.
    for(int v : arr) {
      items.append(v);
      items.append(",");
    }
    return items.length() > 0 ? items.substring(0, items.length() - 1) : "";
  }

  public static String htmlSafe(String rawText){
    if (rawText == null)
        return "";
    return rawText == null ? "" : rawText
    .replace("&", "&amp;")
    .replace("<", "&lt;")
    .replace(">", "&gt;")
    .replace("\"", "&quot;")
    .replace("\r\n", "<br>")   //also convert newlines to <br>'s
    .replace("\r", "<br>")    
    .replace("\n", "<br>")
    .replace("\t", "&nbsp;&nbsp;&nbsp;");  //for an automatic indent, tab's become 3 spaces
  }

  public static String htmlSafeNA(String rawText){
    // Only null or zero length becomes "N/A"; whitespace-only text such as "  " still goes through
    // htmlSafe.
    return rawText == null || rawText.length() == 0 ? "N/A" : htmlSafe(rawText);
  }

  
  /**
   * Appended after a LIKE pattern built with escapeLikeClauseText so the database treats ~ as the
   * escape character.
   */
  public static final String SQL_ESCAPE_CLAUSE = "ESCAPE '~' ";
  
  private static final char SQL_LIKE_ESCAPE_CHAR = '~';
  private static final String SQL_LIKE_ESCAPE_STRING = Character.toString(SQL_LIKE_ESCAPE_CHAR);  
  public static String escapeLikeClauseText(final String txt) {
    // The escape character is doubled before the others are prefixed, otherwise the inserted ~
    // would be doubled too; "50%_a~b" becomes "50~%~_a~~b".
    return txt.replace(SQL_LIKE_ESCAPE_STRING, SQL_LIKE_ESCAPE_STRING + SQL_LIKE_ESCAPE_STRING)
              .replace("%", SQL_LIKE_ESCAPE_STRING+"%")
              .replace("_", SQL_LIKE_ESCAPE_STRING+"_");    
  }
  
  
  public static String toDisplayText(Character yesNo){
    // Null gives "No" through toBoolean(Character).
    return toBoolean(yesNo) ? "Yes" : "No";
  }
  
  /*
   * Converts 'null' or 'empty' Strings values to 'N/A', else the String is returned unchanged
   */
  public static String toDisplayTextNA(String value){
    // Whitespace-only text also counts as empty here, so "  " becomes "N/A".
    return isNullOrEmpty(value) ? "N/A" : value; 
  }
  
  public static String htmlSafeNA(Character c){
    // Character.isSpaceChar treats Unicode space separators as empty, but not a tab.
    return isNullOrEmpty(c) ? "N/A" : htmlSafe(String.valueOf(c));
  }
  
  public static String htmlSafeNA(HDateTime hdt){
    // The date is formatted with HDateTime.DateFormat_MDY before escaping.
    return hdt == null ? "N/A" : htmlSafe(HDateTime.DateFormat_MDY.format(hdt));
  }
  
  public static String htmlSafeNA(Double d){
    // Uses Double.toString, so 1.5 gives "1.5" and 1e7 gives "1.0E7".
    return d == null ? "N/A" : htmlSafe(String.valueOf(d));
  }
  
  public static String formatPhoneNumber(String phoneNumber) {
    if(Utilities.isNullOrEmpty(phoneNumber)){
      return "";
    }
    
    // Every non-digit is removed; \s is already covered by \D.
    String phone = phoneNumber.replaceAll("[\\D\\s]", ""); //remove all non digit characters 
    if(phone.length() > 10 && phone.length() < 14){
      // For 11 to 13 digits the last 10 are kept, dropping a leading country code: "+1 (555)
      // 123-4567" gives "15551234567", then "5551234567", then "(555) 123-4567".
      phone = phone.substring(phone.length() - 10);
    }
    

    if(phone.length() != 10)  {
      // Other lengths come back as bare digits, not as the original input.
      return phone; //don't start reformatting numbers with invalid lengths
    }
  
    return String.format("(%s) %s-%s", 
        phone.substring(0,3),
        phone.substring(3,6),
        phone.substring(6,10));
  }

  public static String getOnlyDigits(String istr) {
    if(!isNullOrEmpty(istr)){
      // Null or whitespace-only input is returned as given, so "  " stays "  ".
      return istr.replaceAll("[\\D]", ""); //remove all non digit characters 
    }
    return istr;
  }

  public static Float parseFloat(String istr) {
    if(istr == null) { 
      return null;
    }  
    try{
      // Float.parseFloat ignores leading and trailing whitespace; unparsable text gives null
      // instead of an exception.
      return Float.parseFloat(istr);
    }catch(NumberFormatException e){
       return null;
    }
  }

  public static Double parseDouble(String istr) {
    if(istr == null) { 
      return null;
    }  
    try{
      return Double.parseDouble(istr);
    }catch(NumberFormatException e){
       return null;
    }
  }

  public static Integer parseInt(String istr) {
    if(istr == null) { 
      return null;
    }  
    try{
      // Integer.parseInt does not trim, so " 5" yields null, as does overflow.
      return Integer.parseInt(istr);
    }catch(NumberFormatException e){
       return null;
    }
  }

  public static Long parseLong(String istr) {
    if(istr == null) { 
      return null;
    }  
    try{
      return Long.parseLong(istr);
    }catch(NumberFormatException e){
       return null;
    }
  }

  public static boolean toBoolean(String  istr) {
    if(istr == null)
      return false;
    else {
      istr = istr.trim();
      if(istr.length() == 0)
        return false;
      // After trimming, anything other than N, NO, FALSE (any case) or "0" is true, so "maybe" and
      // "00" are true.
      if((istr.equalsIgnoreCase("N") == false) 
          && (istr.equalsIgnoreCase("NO") == false) 
          && (istr.equalsIgnoreCase("FALSE") == false)
          && (istr.equals("0") == false)){
        return true;
      }
      else 
        return false;
    }
  }
  
  public static boolean toBoolean(Character  yesNo){
    if(yesNo == null)
      return false;
    char val = yesNo;
    // 'N', 'n', '0' or a blank (space) mean false
    if(  (val == 'N') || (val == 'n') || (yesNo == '0') || (val == ' ') )
      return false;
    else
      return true;
  }
  
  
  public static boolean toBoolean(Integer  integer){
    // Any non-zero value, including negatives, is true.
    return integer != null && integer != 0;
  }

  /*
   * Utility method to convert a Java Boolean to a DB flag character representation (Y or N) 
   */
  public static char boolean2DBFlagChar(Boolean value){
    // Null maps to 'N' just like false.
    return value == null || value.booleanValue() == false ? DB_FALSE : DB_TRUE;
  }

  /*
   * Converts null Strings values to 'NO', else the value-flag is converted to "YES" or "NO"
   */
  public static String convertFlagToYesNo(String flag){
    // Uses toBoolean(String), so null and blank give "NO".
    return toBoolean(flag) ? "YES": "NO";
  }

  /**
   * Counts every '\n', including those already preceded by '\r'; each search resumes one past the
   * previous hit, so "a\nb\n" gives 2.
   */
  public static int getWindowsExtraLength(String s){
    int ret = 0;
    if (s == null) return 0;
    int loc = -1;
    while (true){ 
      loc = s.indexOf('\n',loc+1); 
      if (loc == -1) break;
      ret++;
    }
    return ret;
  }
  
  public static String truncate(String s, int count){
    // Null passes through; count must not be negative when the string is longer, or substring
    // throws.
    return s != null && s.length() > count ? s.substring(0,count) : s;
  }

  public static String trimAndTruncate(String s, int count){
    if (s == null) return null;
    
    // Trimming happens before the length check, so "  abc  " with count 2 gives "ab".
    s = s.trim();
    
    return s.length() > count ? s.substring(0,count) : s;
  }

  public static boolean isNullOrEmpty(String s){
    if((s==null) || (s.length()==0))
      return true;

    // whitespace-only strings count as empty
    int length = s.length();
    for(int i=0; i< length; i++) {
      if (!Character.isWhitespace(s.charAt(i)) ) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Unlike isNullOrEmpty, null and " " both return false; only a zero-length string is empty.
   */
  public static boolean isEmpty(String s){
    if((s!=null) && (s.length()<=0))
      return true;
    return false;
  }

  public static String ifNullReturnEmptyString(String s){
    return isNullOrEmpty(s) ? "" : s;
  }

  public static boolean isNullOrEmpty(CharSequence cs){
    if((cs==null) || (cs.length()==0))
      return true;
    else{
      // Delegates to the String overload so whitespace-only sequences are also empty.
      String s = cs.toString();
      return (Utilities.isNullOrEmpty(s));
    }
  }

  public static boolean isNullOrEmpty(Collection<?> source) {
    return source == null ? true : source.isEmpty();
  }
  
  public static boolean isNullOrEmpty(Map<?,?> source) {
    return source == null || source.isEmpty();
  }

  public static boolean isNullOrEmpty(Character character){
    // Uses isSpaceChar, not isWhitespace as the String overload does, so a tab Character is not
    // empty while the string "\t" is.
    if (character == null || Character.isSpaceChar(character)){
      return true;
    }
    return false;
  }

  /**
   * An array holding only nulls is still not empty.
   */
  public static boolean isNullOrEmpty(Object[] objects){
    // Check input array for null first...
    if (objects == null)
      return true;
    
    // Check for empty input array..
    if (objects.length != 0)
      return false;
    
    // Return true if input is null or empty..
    return true;
  }

  public static int isNullReturnZero(Integer souce){
    return souce == null ? 0 : souce.intValue();
  }

  public static int isNullReturnNegativeOne(Integer souce){
    // The -1 default matches a value that isValidID(Integer) rejects.
    return souce == null ? -1 : souce.intValue();
  }

  public static double isNullReturnZero(Double source){
    return source == null ? 0 : source.doubleValue();
  }

  public static String create2DecimalString(Double source){
    String doubleString = "0.00";
    if (source != null)
    {
      // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding; 3 gives "3.00" and
      // null gives "0.00".
      DecimalFormat decimalFormat = new DecimalFormat("0.00");
      doubleString =  decimalFormat.format(source);
    }
    return doubleString;
  }

  /**
   * A blank initial is omitted and a present one gets a period, e.g. ("Ann", "Lee", 'B') gives
   * "Ann B. Lee"; null names appear as "null".
   */
  public static String getPatientName(String firstName, String lastName, Character mi){
    if (mi != null && mi.toString().trim().length() > 0){
      return firstName + " " + mi.toString().trim() + ". " + lastName;
    }else{
      return firstName + " " + lastName;
    }
  }


  public static boolean isValidID(Integer id) {
    // Null, 0 and -1 are invalid, but other negatives such as -5 pass, unlike the Long overload,
    // which requires a positive value.
    return id != null && id != -1 && id != 0;
  }

  public static boolean isValidID(Long id) {
    return id != null && id > 0;
  }

  public static String getAsOrdinalUnit(int num) {
    if (num < 0)
      throw new UnsupportedValueException(String.valueOf(num));
    
    String numberString = String.valueOf(num);
    String suffix = null;

    if(numberString.length() > 1) {
      // Takes the tens digit, and a 1 there forces "th", e.g. 112 gives "112th".
      String buffer = numberString.substring(numberString.length() - 2, numberString.length() - 1);
      if (Integer.valueOf(buffer) == 1) { //tens digit is 1 (e.g. 11 to 19): always 'th'
        suffix = "th";
      }
    }
    
    if(isNullOrEmpty(suffix)) {
      // Otherwise the last digit decides: 22 gives "nd", 103 gives "rd" and 7 gives "th".
      switch(Integer.valueOf(numberString.substring(numberString.length() - 1))) {
      case 0:
        suffix = "th";
        break;
      case 1:
        suffix = "st";
        break;
      case 2:
          suffix = "nd";
          break;
      case 3:
          suffix = "rd";
          break;
      case 4:
        suffix = "th";
        break;
      case 5:
        suffix = "th";
        break;
      case 6:
        suffix = "th";
        break;
      case 7:
        suffix = "th";
          break;
      case 8:
          suffix = "th";
          break;
      case 9:
          suffix = "th";
          break;
      }
    }
    
    if(isNullOrEmpty(suffix)) {
      throw new UnsupportedValueException(String.valueOf(num));
    }
    
    // Locale.US keeps the digits ASCII whatever the default locale.
    return String.format(Locale.US, "%d%s", num, suffix);
  }

  /**
   * ("Smith", "Jo", "Ann") gives "Smith Jo, Ann"; with a blank last name the result starts with a
   * space.
   */
  public static String getFormattedWorkerName(String lastName, String firstName, String middleName) {
    StringBuilder name = new StringBuilder();

    if(!isNullOrEmpty(lastName)){
      name.append(lastName);
    }

    if(!isNullOrEmpty(firstName)){
      name.append(' ');
      name.append(firstName);
    }

    if(!isNullOrEmpty(middleName)){
      name.append(", " + middleName);
    }
    return name.toString();  

  }
  
  public static boolean doesStringStartWith(String value, char[] preFixArray) {
    boolean found = false;
    // The value must be non-empty; charAt(0) throws on "" and null throws too.
    char charCompare = value.charAt(0);
    for (char charElem : preFixArray) {
      if (charCompare == charElem) {
        return true;
      }
    }
    return found;
  }

  public static boolean tryParseInt(String number) {
    try{
      // A null argument also throws NumberFormatException, so it returns false.
      Integer.parseInt(number);
      return true;
    }
    catch(NumberFormatException e){
      return false;
    }
  }

  public static Integer tryParseIntReturnZero(String number) {
    try{
      return Integer.parseInt(number);
    }
    catch(NumberFormatException e){
      // A failed parse and a real "0" both return 0.
      return 0;
    }
  }

  public static boolean compareByteRanges(byte[] subject, int start, byte[] compare, int compareStart, int length) {
    if(length == 0) {
      throw new IllegalArgumentException("length cannot be zero");
    }
    
    // A range running past either array returns false instead of throwing; e.g. subject {1,2,3}
    // from 1 against {2,3} from 0 for length 2 is true.
    if((subject.length < (start + length)) || compare.length < (compareStart + length)) {
      return false;
    }
    for(int i = 0; i < length; i++) {
      if(subject[start + i] != compare[compareStart + i]) {
        return false;
      }
    }
    
    return true;
  }
  
  public static boolean compareByteRanges(byte[] subject, byte[] compare, int length) {
    if(length == 0) {
      throw new IllegalArgumentException("length cannot be zero");
    }
    
    // Compares only the first length bytes of each array, so longer arrays with equal prefixes
    // match.
    if((subject.length < (length)) || compare.length < (length)) {
      return false;
    }
    for(int i = 0; i < length; i++) {
      if(subject[i] != compare[i]) {
        return false;
      }
    }
    
    return true;
    
  }
  
  /**
   * Convert a byte array to a hex string
   */
  public static String byteArrayToHexString(byte[] arr) {
    StringBuilder s = new StringBuilder(arr.length * 2);
    
    for(byte b: arr) {
      // For a negative byte, %X prints the unsigned value in two uppercase digits, so {10, -1}
      // gives "0AFF".
      s.append(String.format("%02X", b));
    }
    
    return s.toString();
  }

  public static int findListIndex(List<String> items, final String match, final int NO_MATCH){
    if(items != null){
      for(int index = 0; index < items.size(); index++){
        // A null element would throw here; a null match never equals anything, so NO_MATCH is
        // returned.
        if(items.get(index).equalsIgnoreCase(match)){
          return index;
        }
      }
    }
    return NO_MATCH;
  }

  public static <T> int findListIndex(List<T> list, T match, final boolean fIf1StringEntryGiveMe0){
    List<String> valueStrings = new ArrayList<String>();
    int matchIndex = -1;
    String matchString = match != null ? match.toString() : null;
    if (list != null){
      for (int i=0; i< list.size(); i++){
        T listItem = list.get(i);
        if (listItem != null){
          String listItemString = listItem.toString();
          valueStrings.add(listItemString);
          // The loop does not stop at a hit, so the last match wins: [a, A] with "a" gives 1.
          if (listItemString.equalsIgnoreCase(matchString)  
              || listItem.equals(match)){
            matchIndex = i;
          }
        }
      }
    }
    
    // A null match yields -1 without logging; the logged values are quoted through
    // joinToSqlString.
    if (match != null && matchIndex == -1){
      Logger.error("setDropDownListItems", "Item '" + match + "' was not found in list with values " + Utilities.joinToSqlString(valueStrings));
    }
    
    // With the flag set, a miss in a list holding exactly one non-null item returns 0.
    if (fIf1StringEntryGiveMe0 && matchIndex == -1 && valueStrings.size() == 1){
      matchIndex = 0;
    }
    
    return matchIndex;
  }

  public static <T> List<String> toStringList(List<T> source) {
    ArrayList<String> values = new ArrayList<String>();

    if (source != null) {
      for (int i = 0; i < source.size(); i++) {
        T listItem = source.get(i);
        // Null items are dropped, so indexes in the result can differ from those in the source.
        if (listItem != null) {
          String listItemString = listItem.toString();
          values.add(listItemString);
        }
      }
    }
    return values;
  }

  public static String boolean2DBFlag(boolean value){
    return value ? DB_TRUE_STRING : DB_FALSE_STRING;
  }

  public static <T> T isNullReturnGivenValue(T source, T value){
    if(source == null)
      return value;
    return source;
  }
  
  /**
   * Clips the given value within the range [rangeLowest, rangeHighest]
   * 
   * @param value
   * @return clipped value
   */
  public static double rangeCheck(double value, double rangeLowest, double rangeHighest) {
    
    // NaN fails both comparisons and is returned unchanged; if rangeLowest exceeds rangeHighest,
    // low values still clip to rangeLowest.
    if(value < rangeLowest) {
      return rangeLowest;
    } else if(value > rangeHighest) {
      return rangeHighest;
    } else {
      return value;
    }
    
  } 
  
  /**
   * Clips the given value within the range [rangeLowest, rangeHighest]
   * 
   * @param value
   * @return clipped value
   */
  public static int rangeCheck(int value, int rangeLowest, int rangeHighest) {
    
    if(value < rangeLowest) {
      return rangeLowest;
    } else if(value > rangeHighest) {
      return rangeHighest;
    } else {
      return value;
    }
    
  }
}
