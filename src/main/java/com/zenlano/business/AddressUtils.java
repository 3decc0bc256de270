package com.zenlano.business;

import com.zenlano.core.Utilities;

public class AddressUtils {

    /**
     * This will combine the three strings into an end result such as:
     * <br>&nbsp;&nbsp;&nbsp;City, ST 12345
     * <br>&nbsp;&nbsp;&nbsp;City
     * <br>&nbsp;&nbsp;&nbsp;City 12345
     *
     * @return Appropriately combined text
     */
    public static String buildCityStateZip(String city, String state, String zip) {
        boolean haveCity = !Utilities.isNullOrEmpty(city);
        boolean haveState = !Utilities.isNullOrEmpty(state);
        boolean haveZip = !Utilities.isNullOrEmpty(zip);

        // All three parts null or empty gives "" rather than null.
        if(!(haveCity || haveState || haveZip))
            return "";

        StringBuilder sb = new StringBuilder();
        if(haveCity && haveState)
            sb.append(city).append(", ").append(state);
        else if(haveCity)
            sb.append(city);
        else if(haveState)
            sb.append(state);

        if(haveZip) {
            // The space goes only between text and zip, so a zip alone has no leading space: ("",
            // "", "12345") gives "12345".
            if (sb.length() != 0)
                sb.append(' ');
            sb.append(zip);

        }

        return sb.toString();
    }
}
