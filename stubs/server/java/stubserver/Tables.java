/*
 * Stand-in server for local runs (not part of the app): the sync server's table rows. Tables start
 * from the tab-separated files in stubs/server/data/tables and, once the app has uploaded into them,
 * are kept in <workDir>/state/tables. Also the table text format of the sync protocol: fields end
 * with 0x02, records with 0x03; the first three records are column names, types and lengths.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Tables
{
    /** Column type names used in the data files, and their codes in the table text format. */
    static final String[] TYPE_NAMES = {"Int", "Long", "Double", "Char", "Date", "DateTime", "String"};
    private static final int[] TYPE_CODES = {3, 4, 5, 130, 135, 135, 202};

    private static final Pattern RELATIVE_DAY = Pattern.compile("\\{today(?:([+-])(\\d+))?\\}");
    private static final Pattern LOOSE_DATE = Pattern.compile(
            "\\s*(\\d{4})\\s*-\\s*(\\d{1,2})\\s*-\\s*(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.\\d+)?)?)?\\s*");

    static final class Table
    {
        final String name;
        final List<String> columns = new ArrayList<>();
        final List<String> types = new ArrayList<>();
        final List<String[]> rows = new ArrayList<>();

        Table(String name)
        {
            this.name = name;
        }

        int column(String columnName)
        {
            for (int i = 0; i < columns.size(); i++)
                if (columns.get(i).equalsIgnoreCase(columnName))
                    return i;
            return -1;
        }

        int addColumn(String columnName, String type)
        {
            columns.add(columnName);
            types.add(type);
            for (int r = 0; r < rows.size(); r++)
                rows.set(r, Arrays.copyOf(rows.get(r), columns.size()));
            return columns.size() - 1;
        }
    }

    /** A table as the app uploads it. */
    static final class Upload
    {
        final List<String> columns;
        final List<String> typeCodes;
        final List<String[]> rows;

        Upload(List<String> columns, List<String> typeCodes, List<String[]> rows)
        {
            this.columns = columns;
            this.typeCodes = typeCodes;
            this.rows = rows;
        }
    }

    private final Path stateDir;
    private final Properties keys = new Properties();
    private final Map<String, Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Tables(Path dataDir, Path workDir) throws IOException
    {
        stateDir = workDir.resolve("state").resolve("tables");
        Files.createDirectories(stateDir);
        State.load(dataDir.resolve("keys.properties"), keys);
        loadDir(dataDir.resolve("tables"));
        loadDir(stateDir);
    }

    private void loadDir(Path dir) throws IOException
    {
        if (!Files.isDirectory(dir))
            return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.tsv"))
        {
            for (Path f : files)
            {
                Table t = read(f);
                tables.put(t.name, t);
            }
        }
    }

    synchronized int tableCount()
    {
        return tables.size();
    }

    /** A copy of the named table's rows, or null when there is no such table. */
    synchronized Table snapshot(String tableName)
    {
        Table t = tables.get(tableName);
        if (t == null)
            return null;
        Table copy = new Table(t.name);
        copy.columns.addAll(t.columns);
        copy.types.addAll(t.types);
        for (String[] row : t.rows)
            copy.rows.add(row.clone());
        return copy;
    }

    // ---------------------------------------------------------------- download

    /** The table in the table text format and its row count; null when the server has no such table. */
    synchronized Object[] encode(String tableName, LocalDate today)
    {
        Table t = tables.get(tableName);
        if (t == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024 + t.rows.size() * 128);
        for (String c : t.columns)
            field(out, c);
        out.write(3);
        for (String type : t.types)
            field(out, String.valueOf(typeCode(type)));
        out.write(3);
        for (int i = 0; i < t.columns.size(); i++)
            field(out, "-1");
        out.write(3);
        for (String[] row : t.rows)
        {
            for (int c = 0; c < t.columns.size(); c++)
            {
                String v = c < row.length ? row[c] : null;
                if (v != null && isDateType(t.types.get(c)))
                    v = resolveDate(v, today);
                if (v != null)
                    v = v.replace("\u0002", "").replace("\u0003", "").replace("\r\n", "\n").replace("\n", "\r\n");
                field(out, v == null ? "" : v);
            }
            out.write(3);
        }
        return new Object[] {out.toByteArray(), t.rows.size()};
    }

    private static void field(ByteArrayOutputStream out, String value)
    {
        out.writeBytes(value.getBytes(StandardCharsets.UTF_8));
        out.write(2);
    }

    // ---------------------------------------------------------------- upload

    static Upload parseUpload(byte[] raw) throws IOException
    {
        List<List<String>> records = new ArrayList<>();
        List<String> record = new ArrayList<>();
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte b : raw)
        {
            if (b == 2)
            {
                byte[] v = value.toByteArray();
                record.add(v.length == 1 && v[0] == 4 ? null : new String(v, StandardCharsets.UTF_8));
                value.reset();
            }
            else if (b == 3)
            {
                if (value.size() > 0)
                    throw new IOException("Field without its end mark in record " + records.size());
                records.add(record);
                record = new ArrayList<>();
            }
            else
            {
                value.write(b);
            }
        }
        if (value.size() > 0 || !record.isEmpty() || records.size() < 3)
            throw new IOException("Upload table is cut short");
        List<String> names = records.get(0);
        List<String[]> rows = new ArrayList<>();
        for (int r = 3; r < records.size(); r++)
        {
            if (records.get(r).size() != names.size())
                throw new IOException("Row " + (r - 2) + " has " + records.get(r).size() + " fields, expected " + names.size());
            rows.add(records.get(r).toArray(new String[0]));
        }
        return new Upload(names, records.get(1), rows);
    }

    /**
     * Keeps uploaded rows. Each row replaces the stored row with the same key (keys.properties)
     * or is added; a row whose transType is 'D' removes the stored one instead. In tables with a
     * transType column, kept rows are marked 'S' (in step with the server). Without key columns,
     * rows are added.
     */
    synchronized void commit(String tableName, List<Upload> uploads) throws IOException
    {
        Table t = tables.get(tableName);
        if (t == null)
        {
            t = new Table(tableName);
            tables.put(tableName, t);
        }
        for (Upload u : uploads)
        {
            int[] map = new int[u.columns.size()];
            for (int c = 0; c < map.length; c++)
            {
                int at = t.column(u.columns.get(c));
                map[c] = at >= 0 ? at : t.addColumn(u.columns.get(c), typeName(u.typeCodes.size() > c ? u.typeCodes.get(c) : "202"));
            }
            int transType = t.column("transType");
            int uploadTransType = -1;
            for (int c = 0; c < map.length; c++)
                if (map[c] == transType)
                    uploadTransType = c;

            int[] keyColumns = keyColumns(t);
            for (String[] row : u.rows)
            {
                String[] stored = toStored(t, map, row, null);
                int existing = keyColumns == null ? -1 : find(t, keyColumns, stored);
                if (uploadTransType >= 0 && "D".equalsIgnoreCase(trim(row[uploadTransType])))
                {
                    if (existing >= 0)
                        t.rows.remove(existing);
                    continue;
                }
                String[] merged = existing >= 0 ? toStored(t, map, row, t.rows.get(existing)) : stored;
                if (transType >= 0)
                    merged[transType] = "S";
                if (existing >= 0)
                    t.rows.set(existing, merged);
                else
                    t.rows.add(merged);
            }
        }
        write(t, stateDir.resolve(t.name + ".tsv"));
    }

    private int[] keyColumns(Table t)
    {
        String names = null;
        for (String k : keys.stringPropertyNames())
            if (k.equalsIgnoreCase(t.name))
                names = keys.getProperty(k);
        if (names == null || names.trim().isEmpty())
        {
            Log.warn("No key columns for table " + t.name + " in keys.properties; uploaded rows are added");
            return null;
        }
        String[] parts = names.split(",");
        int[] cols = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            cols[i] = t.column(parts[i].trim());
            if (cols[i] < 0)
                return null;
        }
        return cols;
    }

    private static int find(Table t, int[] keyColumns, String[] row)
    {
        for (int r = 0; r < t.rows.size(); r++)
        {
            boolean same = true;
            for (int k : keyColumns)
                same &= sameValue(t.rows.get(r)[k], row[k]);
            if (same)
                return r;
        }
        return -1;
    }

    private static boolean sameValue(String a, String b)
    {
        a = trim(a);
        b = trim(b);
        if (a == null || b == null)
            return a == b;
        if (a.equals(b))
            return true;
        try
        {
            return Double.parseDouble(a) == Double.parseDouble(b);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private static String[] toStored(Table t, int[] map, String[] row, String[] base)
    {
        String[] stored = base == null ? new String[t.columns.size()] : Arrays.copyOf(base, t.columns.size());
        for (int c = 0; c < map.length; c++)
        {
            String v = row[c];
            if (v != null)
            {
                v = v.replace("\r\n", "\n");
                if (isDateType(t.types.get(map[c])))
                    v = normaliseDate(v);
            }
            stored[map[c]] = v;
        }
        return stored;
    }

    private static String trim(String s)
    {
        return s == null ? null : s.trim();
    }

    // ---------------------------------------------------------------- dates

    static boolean isDateType(String type)
    {
        return "Date".equalsIgnoreCase(type) || "DateTime".equalsIgnoreCase(type);
    }

    /** Any "yyyy-M-d[ H:m[:s[.fff]]]" form (the app pads dates with spaces) as "yyyy-MM-dd HH:mm:ss". */
    static String normaliseDate(String v)
    {
        Matcher m = LOOSE_DATE.matcher(v);
        if (!m.matches())
            return v;
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    }

    /** Data files may write dates relative to the day they are served: {today}, {today-3}, {today+7}. */
    static String resolveDate(String v, LocalDate today)
    {
        Matcher m = RELATIVE_DAY.matcher(v);
        StringBuffer out = new StringBuffer();
        while (m.find())
        {
            long days = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
            LocalDate day = "-".equals(m.group(1)) ? today.minusDays(days) : today.plusDays(days);
            m.appendReplacement(out, day.toString());
        }
        m.appendTail(out);
        return normaliseDate(out.toString());
    }

    static int typeCode(String type)
    {
        for (int i = 0; i < TYPE_NAMES.length; i++)
            if (TYPE_NAMES[i].equalsIgnoreCase(type))
                return TYPE_CODES[i];
        return 202;
    }

    static String typeName(String code)
    {
        switch (code == null ? "" : code.trim())
        {
            case "3": return "Int";
            case "4": return "Long";
            case "5": return "Double";
            case "130": return "Char";
            case "135": return "DateTime";
            default: return "String";
        }
    }

    // ---------------------------------------------------------------- data files

    /**
     * Tab-separated text: lines starting with # are comments; the first other line names the
     * columns as name:Type (Type one of TYPE_NAMES, String when left out); each further line is a
     * row. An empty field is null. In fields, \t \n \r and \\ stand for tab, newline, return and
     * backslash. The table's name is the file's name.
     */
    static Table read(Path file) throws IOException
    {
        String name = file.getFileName().toString();
        Table t = new Table(name.substring(0, name.length() - 4));
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            lineNo++;
            if (line.startsWith("#") || line.trim().isEmpty())
                continue;
            String[] fields = line.split("\t", -1);
            if (t.columns.isEmpty())
            {
                for (String f : fields)
                {
                    int colon = f.indexOf(':');
                    t.columns.add((colon < 0 ? f : f.substring(0, colon)).trim());
                    t.types.add(colon < 0 ? "String" : f.substring(colon + 1).trim());
                }
                for (String type : t.types)
                    if (typeCode(type) == 202 && !"String".equalsIgnoreCase(type))
                        throw new IOException(file + ": unknown column type " + type);
                continue;
            }
            if (fields.length > t.columns.size())
                throw new IOException(file + ":" + lineNo + ": " + fields.length + " fields, the header has " + t.columns.size());
            String[] row = new String[t.columns.size()];
            for (int i = 0; i < fields.length; i++)
                row[i] = fields[i].isEmpty() ? null : unescape(fields[i]);
            t.rows.add(row);
        }
        return t;
    }

    static void write(Table t, Path file) throws IOException
    {
        StringBuilder out = new StringBuilder();
        out.append("# Stand-in server for local runs: table ").append(t.name).append(" as kept by the server.\n");
        for (int c = 0; c < t.columns.size(); c++)
            out.append(c == 0 ? "" : "\t").append(t.columns.get(c)).append(':').append(t.types.get(c));
        out.append('\n');
        for (String[] row : t.rows)
        {
            for (int c = 0; c < t.columns.size(); c++)
                out.append(c == 0 ? "" : "\t").append(row[c] == null ? "" : escape(row[c]));
            out.append('\n');
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, out, StandardCharsets.UTF_8);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String escape(String v)
    {
        return v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String v)
    {
        if (v.indexOf('\\') < 0)
            return v;
        StringBuilder out = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++)
        {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length())
            {
                char n = v.charAt(++i);
                out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }
}
