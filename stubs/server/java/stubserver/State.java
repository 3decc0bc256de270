/*
 * Stand-in server for local runs (not part of the app): the server's accounts. Users (username,
 * one-time setup codes, password, their RSA key pairs) and devices (id, token, three RSA key pairs)
 * start from stubs/server/data/users.properties and are kept in <workDir>/state so a restart keeps
 * them. Also holds the server's settings from stubs/server/data/server.properties.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

final class State
{
    final Path dataDir;
    final Path stateDir;
    final Properties settings = new Properties();

    private final Path usersFile;
    private final Path devicesFile;
    private final Properties users = new Properties();
    private final Properties devices = new Properties();

    State(Path dataDir, Path workDir) throws IOException
    {
        this.dataDir = dataDir;
        this.stateDir = workDir.resolve("state");
        Files.createDirectories(stateDir);
        load(dataDir.resolve("server.properties"), settings);
        usersFile = stateDir.resolve("users.properties");
        devicesFile = stateDir.resolve("devices.properties");
        if (Files.exists(usersFile))
            load(usersFile, users);
        else
            load(dataDir.resolve("users.properties"), users);
        if (Files.exists(devicesFile))
            load(devicesFile, devices);
        addNewSeedUsers();
    }

    // ---------------------------------------------------------------- settings

    String serverCode()
    {
        return settings.getProperty("serverCode", "DEMO").trim();
    }

    String agencyCode()
    {
        return settings.getProperty("agencyEnvironmentCode", serverCode() + "_LOCAL").trim();
    }

    String setting(String name, String fallback)
    {
        String v = settings.getProperty(name);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    /** The ServerCode header carries "<code>_RSL_A"; true when that code is this server's. */
    boolean isOwnServerCode(String header)
    {
        if (header == null)
            return false;
        String code = header.trim();
        int suffix = code.toUpperCase().lastIndexOf("_RSL_A");
        if (suffix > 0)
            code = code.substring(0, suffix);
        return code.equalsIgnoreCase(serverCode());
    }

    // ---------------------------------------------------------------- devices

    /** The one device minted for this machine's runs; made on first use. */
    synchronized String ensureLocalDevice() throws IOException
    {
        String id = devices.getProperty("localDevice");
        if (id != null && devices.getProperty("device." + id + ".token") != null
                && agencyCode().equals(devices.getProperty("device." + id + ".agencyCode")))
            return id;
        id = UUID.randomUUID().toString();
        String p = "device." + id + ".";
        devices.setProperty(p + "token", Crypto.randomToken(32));
        devices.setProperty(p + "agencyCode", agencyCode());
        devices.setProperty(p + "commandKey", Crypto.encodePrivate(Crypto.newRsaKey()));
        devices.setProperty(p + "encryptionKey", Crypto.encodePrivate(Crypto.newRsaKey()));
        devices.setProperty(p + "signatureKey", Crypto.encodePrivate(Crypto.newRsaKey()));
        devices.setProperty(p + "created", Instant.now().toString());
        devices.setProperty("localDevice", id);
        save(devicesFile, devices, "Devices known to the stand-in sync server (private keys included).");
        Log.info("Minted device " + id + " for " + agencyCode());
        return id;
    }

    synchronized boolean isDevice(String id)
    {
        return id != null && devices.getProperty("device." + id + ".token") != null;
    }

    synchronized List<String> deviceIds()
    {
        List<String> ids = new ArrayList<>();
        for (String name : devices.stringPropertyNames())
            if (name.startsWith("device.") && name.endsWith(".token"))
                ids.add(name.substring(7, name.length() - 6));
        return ids;
    }

    synchronized String deviceToken(String id)
    {
        return devices.getProperty("device." + id + ".token");
    }

    synchronized String deviceAgency(String id)
    {
        return devices.getProperty("device." + id + ".agencyCode");
    }

    synchronized RSAPrivateCrtKey deviceKey(String id, String which)
    {
        return Crypto.decodePrivate(devices.getProperty("device." + id + "." + which));
    }

    synchronized void deviceSeen(String id, String what, String persistentInfo) throws IOException
    {
        devices.setProperty("device." + id + "." + what, Instant.now().toString());
        if (persistentInfo != null)
            devices.setProperty("device." + id + ".persistentInfo", persistentInfo);
        save(devicesFile, devices, "Devices known to the stand-in sync server (private keys included).");
    }

    /** True when id and token name one known device. */
    synchronized boolean deviceMatches(String id, String token)
    {
        String known = id == null ? null : deviceToken(id);
        return known != null && token != null
                && MessageDigest.isEqual(known.getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- users

    synchronized boolean isUser(String username)
    {
        return username != null && users.getProperty("user." + username + ".setupCode") != null;
    }

    synchronized List<String> usernames()
    {
        TreeSet<String> names = new TreeSet<>();
        for (String name : users.stringPropertyNames())
            if (name.startsWith("user.") && name.endsWith(".setupCode"))
                names.add(name.substring(5, name.length() - 10));
        return new ArrayList<>(names);
    }

    /** The agent id: the user's agentId entry, else the username as a number, else 0. */
    synchronized int agentId(String username)
    {
        String v = users.getProperty("user." + username + ".agentId");
        try
        {
            return Integer.parseInt(v != null ? v.trim() : username.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    synchronized String userByAgentId(int agentId)
    {
        for (String u : usernames())
            if (agentId(u) == agentId)
                return u;
        return null;
    }

    synchronized String userSetting(String username, String name)
    {
        return users.getProperty("user." + username + "." + name);
    }

    /** True when the code given is one of the user's setup codes (a comma-separated list) and still unused. */
    synchronized boolean setupCodeMatches(String username, String code)
    {
        String known = userSetting(username, "setupCode");
        if (known == null || code == null || codeListed(userSetting(username, "setupCodesUsed"), code))
            return false;
        return codeListed(known, code);
    }

    private static boolean codeListed(String list, String code)
    {
        if (list != null)
            for (String c : list.split(","))
                if (c.trim().equalsIgnoreCase(code.trim()))
                    return true;
        return false;
    }

    synchronized boolean hasPassword(String username)
    {
        return userSetting(username, "passwordHash") != null;
    }

    synchronized boolean passwordMatches(String username, String password)
    {
        String hash = userSetting(username, "passwordHash");
        String salt = userSetting(username, "passwordSalt");
        if (hash == null || salt == null || password == null)
            return false;
        return MessageDigest.isEqual(hash.getBytes(StandardCharsets.US_ASCII),
                Crypto.hashPassword(password, Base64.getDecoder().decode(salt)).getBytes(StandardCharsets.US_ASCII));
    }

    synchronized void setPassword(String username, String password) throws IOException
    {
        byte[] salt = Crypto.randomBytes(16);
        String p = "user." + username + ".";
        users.setProperty(p + "passwordSalt", Base64.getEncoder().encodeToString(salt));
        users.setProperty(p + "passwordHash", Crypto.hashPassword(password, salt));
        users.setProperty(p + "passwordChanged", Instant.now().toString());
        saveUsers();
    }

    synchronized void useSetupCode(String username, String code) throws IOException
    {
        String used = userSetting(username, "setupCodesUsed");
        users.setProperty("user." + username + ".setupCodesUsed", used == null ? code.trim() : used + "," + code.trim());
        saveUsers();
    }

    /** Makes the user's key pairs and database key if missing (or always when fresh is true). */
    synchronized void ensureUserKeys(String username, boolean fresh) throws IOException
    {
        String p = "user." + username + ".";
        if (fresh || users.getProperty(p + "encryptionKey") == null)
        {
            users.setProperty(p + "encryptionKey", Crypto.encodePrivate(Crypto.newRsaKey()));
            users.setProperty(p + "signatureKey", Crypto.encodePrivate(Crypto.newRsaKey()));
            users.setProperty(p + "databaseKey", Base64.getEncoder().encodeToString(Crypto.randomBytes(32)));
            saveUsers();
        }
    }

    synchronized boolean hasUserKeys(String username)
    {
        return userSetting(username, "encryptionKey") != null;
    }

    synchronized RSAPrivateCrtKey userKey(String username, String which)
    {
        return Crypto.decodePrivate(userSetting(username, which));
    }

    synchronized byte[] userDatabaseKey(String username)
    {
        return Base64.getDecoder().decode(userSetting(username, "databaseKey"));
    }

    synchronized void userSeen(String username, String what) throws IOException
    {
        users.setProperty("user." + username + "." + what, Instant.now().toString());
        saveUsers();
    }

    private void saveUsers() throws IOException
    {
        save(usersFile, users, "Users of the stand-in sync server (seeded from stubs/server/data/users.properties).");
    }

    /** Users added to the seed file after the state was first written join the state. */
    private void addNewSeedUsers() throws IOException
    {
        Properties seed = new Properties();
        load(dataDir.resolve("users.properties"), seed);
        TreeSet<String> unknown = new TreeSet<>();
        for (String name : seed.stringPropertyNames())
            if (name.startsWith("user.") && name.endsWith(".setupCode") && !isUser(name.substring(5, name.length() - 10)))
                unknown.add(name.substring(5, name.length() - 10));
        boolean changed = false;
        for (String name : seed.stringPropertyNames())
        {
            for (String username : unknown)
            {
                if (name.startsWith("user." + username + "."))
                {
                    users.setProperty(name, seed.getProperty(name));
                    changed = true;
                }
            }
        }
        if (changed && Files.exists(usersFile))
            saveUsers();
    }

    // ---------------------------------------------------------------- files

    static void load(Path file, Properties into) throws IOException
    {
        if (!Files.exists(file))
            return;
        try (InputStream in = Files.newInputStream(file))
        {
            into.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    static void save(Path file, Properties props, String comment) throws IOException
    {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp))
        {
            props.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), "Stand-in server for local runs. " + comment);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
