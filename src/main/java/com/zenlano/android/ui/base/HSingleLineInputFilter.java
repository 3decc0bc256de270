package com.zenlano.android.ui.base;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps a single-line field on one line: carriage returns and line feeds typed or pasted into it
 * are dropped.
 */
public class HSingleLineInputFilter implements InputFilter
{
    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end,
                               final Spanned dest, final int dstart, final int dend)
    {
        // Scan first, so that input with no line break, the usual case, returns null and the
        // platform keeps the source with its spans.
        int index = start;
        while (index < end && !isLineBreak(source.charAt(index)))
            index++;

        // No line break: accept the input as it is
        if (index == end)
            return null;

        // Only source[start, end) is copied, and the builder keeps the spans of the characters
        // that stay.
        final SpannableStringBuilder filtered = new SpannableStringBuilder(source, start, end);
        // Deleting from the end keeps the unchecked indexes valid: "a\r\nb" loses index 2, then 1,
        // and leaves "ab".
        for (int i = filtered.length() - 1; i >= 0; i--)
        {
            if (isLineBreak(filtered.charAt(i)))
                filtered.delete(i, i + 1);
        }
        return filtered;
    }

    private static boolean isLineBreak(final char c)
    {
        return c == '\n' || c == '\r';
    }
}
