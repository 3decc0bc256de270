package com.zenlano.business.helpers;

import com.zenlano.core.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHelper
{

    /**
     * Performs a case insensitive search on the list. If found, adds
     * it to the return list with decorations around the searchTerm.
     * If not found then the element gets omitted. If the search term
     * is null or empty then an empty list is returned.
     *
     * @param list The list to search
     * @param searchTerm The term in the list to search for and decorate
     * @param decoratorColor The color to use. If null, then 'red' is assumed
     * @return Empty list or search-term-decorated, sub-list of input list
     */
    public static List<String> getDecoratedSearchResults(List<String> list, String searchTerm, String decoratorColor)
    {
            List<String> decoratedList = new ArrayList<>();

            for (String s : list)
            {
                String decoratedString = searchAndDecorate(s, searchTerm, decoratorColor);
                if (decoratedString != null)
                    decoratedList.add(decoratedString);
            }

            return decoratedList;
    }

    public static String searchAndDecorate(String word, String wordToHighlight, String color)
    {
            // Null means "no match", so the caller drops this element.
            if (Utilities.isNullOrEmpty(word) || Utilities.isNullOrEmpty(wordToHighlight))
                return null;

            // Both strings are HTML-escaped before matching, so the term can match inside escaped
            // text, and the added font tags are the only raw markup in the result.
            String safeWordToHighlight = Utilities.htmlSafe(wordToHighlight);
            word = Utilities.htmlSafe(word);

            // LITERAL means characters in the term are never read as regex syntax.
            Pattern p = Pattern.compile(safeWordToHighlight, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);

            Matcher m = p.matcher(word);

            if (m.find())
            {
                // A one-character term still filters the list but gets no highlighting, so the
                // matched text is returned escaped and undecorated.
                if (wordToHighlight.length() <= 1)
                    return word;

                // $0 inserts the matched text itself, which keeps the case of the original string.
                word = m.replaceAll("<font color=\"" + (color == null ? "red" : color) + "\">$0</font>");
            }
            else
            {
                    return null;
            }

            return word;
    }

}
