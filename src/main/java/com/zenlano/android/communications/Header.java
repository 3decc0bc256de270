/*
 * Turns a UTF-8 header block into HeaderField entries by splitting it on NUL characters and
 * pairing each field name with the type text that follows it.
 */
package com.zenlano.android.communications;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Header {

    public static List<HeaderField> ParseHeader(byte[] headerBytes) {
        List<HeaderField> headerList = new ArrayList<HeaderField>();

        String s = null;
        try {
            s = new String(headerBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Header is a NUL separated list of field name / field type pairs
        String[] split = s.split("\0");

        // Tokens must come in name/type pairs: "id\0INTEGER\0name\0STRING" gives two fields. split
        // drops trailing empty strings, so a final NUL adds no token.
        for (int i = 0; i < split.length; i += 2) {
            headerList.add(new HeaderField(split[i], split[i + 1]));
        }

        return headerList;
    }

}
