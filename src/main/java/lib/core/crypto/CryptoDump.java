/*
 * Builds a text listing of the entries of every installed security provider, optionally limited to
 * keys starting with a filter. dump walks the providers in order and calls dumpProvider for each,
 * which appends one sorted section per provider that has matching entries. Any exception is logged
 * and the text built so far is returned.
 */
package lib.core.crypto;

import com.zenlano.core.Logger;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CryptoDump
{
    /**
     * Entries are gathered and sorted before anything is written, so that entries sharing a group
     * key end up adjacent.
     */
    private static void dumpProvider(StringBuilder sb, Provider provider, String filter)
    {
        List<String> entries = new ArrayList<String>();
        StringBuilder entry = new StringBuilder();

        for (Map.Entry<Object, Object> providerEntry : provider.entrySet())
        {
            String key = providerEntry.getKey().toString();
            String value = providerEntry.getValue().toString();
            if (filter == null || key.startsWith(filter))
            {
                // One builder is reused for every entry and reset with setLength(0) each time.
                entry.setLength(0);
                entry.append(key);
                entry.append('=');
                entry.append(value);
                entries.add(entry.toString());
            }
        }

        // A provider with no matching entries adds nothing, not even a heading; each later section
        // is preceded by a blank line.
        if (entries.size() > 0)
        {
            if (sb.length() != 0)
            {
                sb.append("\n\n");
            }

            // The heading is the filter when one is given, otherwise "Provider:", followed by the
            // provider's string form in parentheses.
            sb.append(filter == null ? "Provider:" : filter);
            sb.append(" (");
            sb.append(provider);
            sb.append(')');

            Collections.sort(entries);
            String lastItemKey = "";

            for (String item : entries)
            {
                String itemKey;

                Matcher matcher = _getItemKey.matcher(item);
                if (matcher.find())
                {
                    itemKey = matcher.group(1);
                }
                else
                {
                    itemKey = "";
                }

                // A blank line goes between groups only, never before the first entry, and an
                // entry that follows one whose key was "" never gets one.
                if (lastItemKey.length() > 0)
                {
                    if (!itemKey.equals(lastItemKey))
                    {
                        // add an extra newline when the item name changes
                        sb.append('\n');
                    }
                }

                sb.append('\n');
                sb.append(item);

                lastItemKey = itemKey;
            }
        }
    }

    public static String dump(String filter)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            Provider[] providers = Security.getProviders();
            for (Provider provider : providers)
            {
                dumpProvider(sb, provider, filter);
            }
        }
        catch (Exception ex)
        {
            Logger.error("CryptoDump", ex);
        }

        return sb.toString();
    }

    /**
     * The group key is the text before the first whitespace or "=", so "Cipher.AES
     * SupportedModes=..." and "Cipher.AES=..." both fall under "Cipher.AES".
     */
    private static final Pattern _getItemKey = Pattern.compile("^\\s*([^\\s=]+)[\\s=]", 0);
}
