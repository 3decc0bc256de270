/*
 * Stand-in server for local runs (not part of the app): the sync server's message handler for
 * POST /RSL/v19/MobileDeviceHandler.fal, written from the app's client code. One message per
 * request: its id in the MsgId header, its options in Content-Encoding (bit 0 zlib, bit 1
 * encrypted); every reply carries MsgId and Content-Encoding; refusals are the protocol's Error
 * message (8192) with a plain-text body.
 */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Sync implements Http.Handler
{
    // message ids (requests the app sends and the replies it expects)
    static final int ERROR = 8192, AUTHORIZED_COMMAND = 8193;
    static final int ACK = 36865;
    static final int PING = 32784, PING_REPLY = 32785;
    static final int RTC = 32800, RTC_REPLY = 32801;
    static final int URL = 32816, URL_REPLY = 32817;
    static final int CHECK_VERSION = 32832, CHECK_VERSION_REPLY = 32833;
    static final int UPLOAD_SESSION = 32864, UPLOAD_DATA = 32880, UPLOAD_COMPLETE = 32896;
    static final int DOWNLOAD_SESSION = 32912, DOWNLOAD_DATA = 33024, DOWNLOAD_DATA_REPLY = 33025, DOWNLOAD_COMPLETE = 33040;
    static final int UPLOAD_LOG = 33056, METRICS = 33072;
    static final int REGISTER_DEVICE = 33089, REGISTER_DEVICE_REPLY = 33090;
    static final int AGENCY_INFO = 33093, AGENCY_INFO_REPLY = 33094;
    static final int VALET = 33097, VALET_REPLY = 33098;
    static final int AUTHENTICATE = 24576, AUTHENTICATE_REPLY = 24577;
    static final int CHANGE_PASSWORD = 24592, CHANGE_PASSWORD_REPLY = 24593;
    static final int CHECK_IN = 24608, CHECK_IN_REPLY = 24609;
    static final int REGISTER_USER = 24624, REGISTER_USER_REPLY = 24625;
    static final int RESET_PASSWORD = 24640, RESET_PASSWORD_REPLY = 24641;

    // authentication factors in requests
    private static final int PASSWORD = 2, ONE_TIME_PASSWORD = 3, NEW_PASSWORD = 4, DEVICE_TOKEN = 5, DEVICE_ID = 6,
            DEVICE_PERSISTENT_INFO = 7, USERNAME = 9;
    // key types in replies
    private static final int USER_ENCRYPTION_KEY = 5, USER_SIGNATURE_KEY = 6, USER_DATABASE_KEY = 7, SESSION_KEY = 10;
    // device command codes
    private static final byte PURGE_DEVICE_APPLICATION_DATA = 0x31;

    private static final long SESSION_IDLE_MS = 2 * 60 * 60 * 1000L;
    private static final long FILETIME_EPOCH_OFFSET_MS = 11644473600000L;

    /** A refusal shown to the user as the server's message. */
    static final class Refusal extends Exception
    {
        private static final long serialVersionUID = 1L;

        Refusal(String message)
        {
            super(message);
        }
    }

    private static final class Session
    {
        final String id = UUID.randomUUID().toString();
        final String token = Crypto.randomToken(24);
        volatile long lastUsed = System.currentTimeMillis();
        String deviceId;
        String username;
        byte[] sessionKey;
        final Map<String, List<Tables.Upload>> staged = new LinkedHashMap<>();
    }

    private final State state;
    private final Tables tables;
    private final Path logDir;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    Sync(State state, Tables tables, Path workDir)
    {
        this.state = state;
        this.tables = tables;
        this.logDir = workDir.resolve("state").resolve("device-logs");
    }

    @Override
    public Http.Response handle(Http.Request req)
    {
        if (!"POST".equals(req.method))
            return Http.Response.text(405, "POST only");
        int msgId;
        int options;
        try
        {
            msgId = Integer.parseInt(req.header("MsgId").trim());
            String encoding = req.header("Content-Encoding");
            options = encoding == null ? 0 : Integer.parseInt(encoding.trim());
        }
        catch (RuntimeException e)
        {
            return error("The request has no valid MsgId or Content-Encoding header.", "ERROR");
        }
        try
        {
            Http.Response reply = dispatch(msgId, options, req);
            Log.info("sync " + msgId + " " + req.header("SessionType") + " -> " + reply.headers.get(0)[1]
                    + (req.header("TableName") != null ? " " + req.header("TableName") : ""));
            return reply;
        }
        catch (Refusal r)
        {
            Log.info("sync " + msgId + " refused: " + r.getMessage());
            return error(r.getMessage(), "USER");
        }
        catch (Exception e)
        {
            Log.error("sync " + msgId + " failed", e);
            return error("The server could not handle the request (" + e.getMessage() + ").", "ERROR");
        }
    }

    private Http.Response dispatch(int msgId, int options, Http.Request req) throws Exception
    {
        switch (msgId)
        {
            case PING:
                return ping();
            case AGENCY_INFO:
                return agencyInformation(session(req), req);
            case URL:
                return url(session(req), req);
            case RTC:
                session(req);
                return reply(RTC_REPLY, fileTime(System.currentTimeMillis()));
            case REGISTER_DEVICE:
                return registerDevice(session(req), req);
            case REGISTER_USER:
                return registerUser(session(req), req, options);
            case RESET_PASSWORD:
                return resetPassword(session(req), req, options);
            case CHECK_IN:
                return checkIn(session(req), req, options);
            case AUTHENTICATE:
                return authenticate(session(req), req, options);
            case CHANGE_PASSWORD:
                return changePassword(signedIn(req), req, options);
            case CHECK_VERSION:
                return checkVersion(signedIn(req), req, options);
            case VALET:
                signedIn(req);
                return reply(VALET_REPLY, state.setting("valetMessage", "").getBytes(StandardCharsets.UTF_8));
            case UPLOAD_SESSION:
                return uploadSession(signedIn(req), req, options);
            case UPLOAD_DATA:
                return uploadData(signedIn(req), req, options);
            case UPLOAD_COMPLETE:
                return uploadComplete(signedIn(req));
            case DOWNLOAD_SESSION:
            case DOWNLOAD_COMPLETE:
                signedIn(req);
                return reply(ACK, null);
            case DOWNLOAD_DATA:
                return downloadData(signedIn(req), req);
            case UPLOAD_LOG:
                return uploadLog(signedIn(req), req, options);
            case METRICS:
                return metrics(req);
            default:
                throw new Refusal("The server does not handle message " + msgId + ".");
        }
    }

    // ---------------------------------------------------------------- replies

    private static Http.Response reply(int msgId, byte[] body)
    {
        return reply(msgId, body, 0);
    }

    private static Http.Response reply(int msgId, byte[] body, int options)
    {
        return new Http.Response(200).header("MsgId", String.valueOf(msgId))
                .header("Content-Encoding", String.valueOf(options)).body(body);
    }

    static Http.Response error(String message, String errorType)
    {
        return reply(ERROR, message.getBytes(StandardCharsets.UTF_8)).header("ErrorType", errorType);
    }

    // ---------------------------------------------------------------- sessions

    private Http.Response ping()
    {
        long now = System.currentTimeMillis();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); )
            if (now - it.next().lastUsed > SESSION_IDLE_MS)
                it.remove();
        Session s = new Session();
        sessions.put(s.id, s);
        return reply(PING_REPLY, null).header("SessionId", s.id).header("SessionToken", s.token);
    }

    private Session session(Http.Request req) throws Refusal
    {
        String id = req.header("SessionId");
        Session s = id == null ? null : sessions.get(id);
        if (s == null || !s.token.equals(req.header("SessionToken")))
            throw new Refusal("Your session with the server has ended. Please try again.");
        s.lastUsed = System.currentTimeMillis();
        return s;
    }

    private Session signedIn(Http.Request req) throws Refusal
    {
        Session s = session(req);
        if (s.username == null || s.sessionKey == null)
            throw new Refusal("This session has not signed in to the server.");
        return s;
    }

    private Http.Response agencyInformation(Session s, Http.Request req) throws Refusal
    {
        checkServerCode(req);
        return reply(AGENCY_INFO_REPLY, null).header("AgencyEnvironmentCode", state.agencyCode()).header("FalconProtocols", "19");
    }

    private Http.Response url(Session s, Http.Request req) throws Refusal
    {
        checkServerCode(req);
        String host = req.host();
        if (host.isEmpty())
            host = state.setting("syncHost", StubServer.SYNC_HOST);
        return reply(URL_REPLY, host.getBytes(StandardCharsets.US_ASCII));
    }

    private void checkServerCode(Http.Request req) throws Refusal
    {
        String header = req.header("ServerCode");
        if (!state.isOwnServerCode(header))
        {
            String code = header == null ? "" : header.replaceFirst("(?i)_RSL_A$", "");
            throw new Refusal("Unknown server code \"" + code + "\".");
        }
    }

    private static byte[] fileTime(long millis)
    {
        long ticks = (millis + FILETIME_EPOCH_OFFSET_MS) * 10_000L;
        return ByteBuffer.allocate(8).putInt((int) (ticks >>> 32)).putInt((int) ticks).array();
    }

    private Http.Response metrics(Http.Request req)
    {
        // The app may still send a log after its metrics, so the session stays until it idles out.
        String id = req.header("SessionId");
        Session s = id == null ? null : sessions.get(id);
        Log.info("metrics " + (s == null ? "(no session)" : s.username) + ": tx=" + req.header("TotalTXByteCount")
                + " rx=" + req.header("TotalRXByteCount") + " retries=" + req.header("TotalRetryCount"));
        return reply(ACK, null);
    }

    // ---------------------------------------------------------------- devices and users

    /**
     * A device that is not known here would need the registration keys, whose private halves this
     * server does not hold; a known one (its id in the DeviceId header) is already registered.
     */
    private Http.Response registerDevice(Session s, Http.Request req) throws Refusal
    {
        checkServerCode(req);
        String deviceId = req.header("DeviceId");
        if (!state.isDevice(deviceId) || !state.agencyCode().equals(state.deviceAgency(deviceId)))
            throw new Refusal("This device is not registered with the server, and the server cannot register new devices. "
                    + "Install this machine's device profile first.");
        s.deviceId = deviceId;
        return reply(REGISTER_DEVICE_REPLY, null);
    }

    private String deviceOf(Session s, Http.Request req) throws Refusal
    {
        String id = req.header("DeviceId");
        if (id == null)
            id = s.deviceId;
        if (!state.isDevice(id))
            throw new Refusal("This device is not registered with the server.");
        return id;
    }

    private Crypto.PreAuthRequest decryptForDevice(String deviceId, Http.Request req, int options) throws Exception
    {
        if ((options & 2) == 0)
            throw new Refusal("The request is not encrypted.");
        try
        {
            Crypto.PreAuthRequest r = Crypto.preAuthDecrypt(req.body, state.deviceKey(deviceId, "encryptionKey"));
            return (options & 1) != 0 ? new Crypto.PreAuthRequest(Crypto.inflate(r.payload), r.aesKey, r.replyIv) : r;
        }
        catch (GeneralSecurityException e)
        {
            throw new Refusal("This device's registration is not valid on this server.");
        }
    }

    private Map<Integer, byte[]> deviceFactors(String deviceId, Crypto.PreAuthRequest r) throws Refusal
    {
        Map<Integer, byte[]> f = Crypto.parseCollection(r.payload);
        if (!deviceId.equals(text(f, DEVICE_ID)) || !state.deviceMatches(deviceId, text(f, DEVICE_TOKEN)))
            throw new Refusal("This device is not registered with the server.");
        return f;
    }

    private Http.Response registerUser(Session s, Http.Request req, int options) throws Exception
    {
        String deviceId = deviceOf(s, req);
        Crypto.PreAuthRequest r = decryptForDevice(deviceId, req, options);
        Map<Integer, byte[]> f = deviceFactors(deviceId, r);
        String username = text(f, USERNAME);
        if (!state.isUser(username) || !state.setupCodeMatches(username, text(f, ONE_TIME_PASSWORD)))
            throw new Refusal("The username or setup code is not valid.");
        String password = text(f, PASSWORD);
        if (password == null || password.isEmpty())
            throw new Refusal("A password is required.");

        state.setPassword(username, password);
        state.useSetupCode(username, text(f, ONE_TIME_PASSWORD));
        state.ensureUserKeys(username, true);
        state.deviceSeen(deviceId, "lastRegisterUser", text(f, DEVICE_PERSISTENT_INFO));
        Log.info("Registered user " + username + " on device " + deviceId);
        return reply(REGISTER_USER_REPLY, userKeysReply(username, r, deviceId), 2)
                .header("UserId", String.valueOf(state.agentId(username)))
                .header("PWForceChange", "0")
                .header("TroubleshootingMode", "0");
    }

    private Http.Response resetPassword(Session s, Http.Request req, int options) throws Exception
    {
        String deviceId = deviceOf(s, req);
        Crypto.PreAuthRequest r = decryptForDevice(deviceId, req, options);
        Map<Integer, byte[]> f = deviceFactors(deviceId, r);
        String username = text(f, USERNAME);
        if (!state.isUser(username) || !state.setupCodeMatches(username, text(f, ONE_TIME_PASSWORD)))
            throw new Refusal("The username or access code is not valid.");
        String password = text(f, NEW_PASSWORD);
        if (password == null || password.isEmpty())
            throw new Refusal("A new password is required.");

        state.setPassword(username, password);
        state.useSetupCode(username, text(f, ONE_TIME_PASSWORD));
        state.ensureUserKeys(username, false);
        Log.info("Reset the password of user " + username);
        return reply(RESET_PASSWORD_REPLY, userKeysReply(username, r, deviceId), 2);
    }

    private byte[] userKeysReply(String username, Crypto.PreAuthRequest r, String deviceId) throws GeneralSecurityException
    {
        Map<Integer, byte[]> keys = new LinkedHashMap<>();
        keys.put(USER_ENCRYPTION_KEY, Crypto.publicKeyXml(state.userKey(username, "encryptionKey")).getBytes(StandardCharsets.UTF_8));
        keys.put(USER_SIGNATURE_KEY, Crypto.publicKeyXml(state.userKey(username, "signatureKey")).getBytes(StandardCharsets.UTF_8));
        keys.put(USER_DATABASE_KEY, state.userDatabaseKey(username));
        return Crypto.preAuthReply(Crypto.buildCollection(keys), r, state.deviceKey(deviceId, "signatureKey"));
    }

    private Http.Response checkIn(Session s, Http.Request req, int options) throws Exception
    {
        String deviceId = deviceOf(s, req);
        Crypto.PreAuthRequest r = decryptForDevice(deviceId, req, options);
        Map<Integer, byte[]> f = deviceFactors(deviceId, r);
        state.deviceSeen(deviceId, "lastCheckIn", text(f, DEVICE_PERSISTENT_INFO));
        byte[] noKeys = Crypto.buildCollection(new LinkedHashMap<>());
        return reply(CHECK_IN_REPLY, Crypto.preAuthReply(noKeys, r, state.deviceKey(deviceId, "signatureKey")), 2);
    }

    private Http.Response authenticate(Session s, Http.Request req, int options) throws Exception
    {
        if ((options & 2) == 0)
            throw new Refusal("The request is not encrypted.");
        String username = null;
        try
        {
            username = state.userByAgentId(Integer.parseInt(req.header("UserId").trim()));
        }
        catch (RuntimeException e)
        {
            // no usable UserId header
        }
        if (username == null || !state.hasUserKeys(username))
            throw new Refusal("This user is not registered with the server. Please register again.");

        Crypto.PreAuthRequest r;
        try
        {
            r = Crypto.preAuthDecrypt(req.body, state.userKey(username, "encryptionKey"));
        }
        catch (GeneralSecurityException e)
        {
            throw new Refusal("Your registration is no longer valid on this server. Please register again.");
        }
        Map<Integer, byte[]> f = Crypto.parseCollection((options & 1) != 0 ? Crypto.inflate(r.payload) : r.payload);
        if (!username.equals(text(f, USERNAME)) || !state.passwordMatches(username, text(f, PASSWORD)))
            throw new Refusal("Invalid username or password.");
        String deviceId = text(f, DEVICE_ID);
        if (!state.deviceMatches(deviceId, text(f, DEVICE_TOKEN)))
            throw new Refusal("This device is not registered with the server.");

        if ("true".equals(state.userSetting(username, "purgeOnSignIn")))
            return purgeCommand(s, r, deviceId, state.userKey(username, "signatureKey"));

        s.username = username;
        s.deviceId = deviceId;
        s.sessionKey = Crypto.randomBytes(32);
        state.userSeen(username, "lastSignIn");
        Map<Integer, byte[]> keys = new LinkedHashMap<>();
        keys.put(SESSION_KEY, s.sessionKey);
        RSAPrivateCrtKey signatureKey = state.userKey(username, "signatureKey");
        return reply(AUTHENTICATE_REPLY, Crypto.preAuthReply(Crypto.buildCollection(keys), r, signatureKey), 2)
                .header("PWForceChange", "0");
    }

    /**
     * The signed device command PURGE in place of the reply: [commands length][command count][device id],
     * its signature, then the commands (code, payload length 0) and their signature, both signatures
     * over the data and the nonce (the reply's SessionToken), made with the device's command key.
     */
    private Http.Response purgeCommand(Session s, Crypto.PreAuthRequest r, String deviceId, RSAPrivateCrtKey replyKey) throws Exception
    {
        RSAPrivateCrtKey commandKey = state.deviceKey(deviceId, "commandKey");
        byte[] commands = ByteBuffer.allocate(5).put(PURGE_DEVICE_APPLICATION_DATA).putInt(0).array();
        byte[] header = ByteBuffer.allocate(44).putInt(commands.length).putInt(1)
                .put(deviceId.getBytes(StandardCharsets.US_ASCII)).array();
        java.io.ByteArrayOutputStream command = new java.io.ByteArrayOutputStream();
        command.write(header);
        command.write(sign(commandKey, header, s.token));
        command.write(commands);
        command.write(sign(commandKey, commands, s.token));
        Log.info("Ordered device " + deviceId + " to purge the app's data");
        return reply(AUTHORIZED_COMMAND, Crypto.preAuthReply(command.toByteArray(), r, replyKey), 2).header("SessionToken", s.token);
    }

    private static byte[] sign(RSAPrivateCrtKey key, byte[] data, String nonce) throws GeneralSecurityException
    {
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(data);
        signature.update(nonce.getBytes(StandardCharsets.US_ASCII));
        return signature.sign();
    }

    private Http.Response changePassword(Session s, Http.Request req, int options) throws Exception
    {
        Map<Integer, byte[]> f = Crypto.parseCollection(sessionPayload(s, req, options));
        String password = text(f, NEW_PASSWORD);
        if (!s.username.equals(text(f, USERNAME)))
            throw new Refusal("A password can only be changed for the signed-in user.");
        if (password == null || password.isEmpty())
            throw new Refusal("A new password is required.");
        state.setPassword(s.username, password);
        Log.info("Changed the password of user " + s.username);
        return reply(CHANGE_PASSWORD_REPLY, null);
    }

    private static String text(Map<Integer, byte[]> factors, int key)
    {
        byte[] v = factors.get(key);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- data

    private byte[] sessionPayload(Session s, Http.Request req, int options) throws Exception
    {
        byte[] body = req.body;
        if ((options & 2) != 0)
        {
            try
            {
                body = Crypto.sessionDecrypt(body, s.sessionKey);
            }
            catch (GeneralSecurityException e)
            {
                throw new Refusal("The request could not be decrypted with this session's key.");
            }
        }
        return (options & 1) != 0 ? Crypto.inflate(body) : body;
    }

    private Http.Response checkVersion(Session s, Http.Request req, int options) throws Exception
    {
        byte[] body = sessionPayload(s, req, options);
        if (body.length != 4)
            throw new Refusal("The version request carries no schema version.");
        int clientSchema = ByteBuffer.wrap(body).getInt();
        int schema = clientSchema;
        String configured = state.setting("schemaVersion", "");
        if (!configured.isEmpty())
            schema = Integer.parseInt(configured);
        return reply(CHECK_VERSION_REPLY, ByteBuffer.allocate(4).putInt(schema).array());
    }

    private Http.Response uploadSession(Session s, Http.Request req, int options) throws Exception
    {
        byte[] names = sessionPayload(s, req, options);
        List<String> announced = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        for (byte b : names)
        {
            if (b == 2)
            {
                announced.add(name.toString());
                name.setLength(0);
            }
            else if (b != 3)
            {
                name.append((char) (b & 0xff));
            }
        }
        synchronized (s)
        {
            s.staged.clear();
        }
        Log.info("upload session of " + s.username + " announces " + announced);
        return reply(ACK, null);
    }

    private Http.Response uploadData(Session s, Http.Request req, int options) throws Exception
    {
        String table = req.header("TableName");
        if (table == null || table.isEmpty())
            throw new Refusal("The upload names no table.");
        if ((options & 2) == 0)
            throw new Refusal("Uploaded rows must be encrypted.");
        Tables.Upload upload = Tables.parseUpload(sessionPayload(s, req, options));
        String rowsSent = req.header("RowsSent");
        if (rowsSent != null && Integer.parseInt(rowsSent.trim()) != upload.rows.size())
            throw new Refusal("The upload of " + table + " holds " + upload.rows.size() + " rows, not " + rowsSent + ".");
        synchronized (s)
        {
            s.staged.computeIfAbsent(table, k -> new ArrayList<>()).add(upload);
        }
        return reply(ACK, null);
    }

    private Http.Response uploadComplete(Session s) throws Exception
    {
        synchronized (s)
        {
            for (Map.Entry<String, List<Tables.Upload>> e : s.staged.entrySet())
            {
                tables.commit(e.getKey(), e.getValue());
                int rows = 0;
                for (Tables.Upload u : e.getValue())
                    rows += u.rows.size();
                Log.info("kept " + rows + " uploaded rows of " + e.getKey() + " from " + s.username);
            }
            s.staged.clear();
        }
        return reply(ACK, null);
    }

    private Http.Response downloadData(Session s, Http.Request req) throws Exception
    {
        String table = req.header("TableName");
        if (table == null || table.isEmpty())
            throw new Refusal("The download names no table.");
        // The machine's clock as the app sees it (under Robolectric, System.currentTimeMillis is the app's clock too).
        LocalDate today = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
        Object[] encoded = tables.encode(table, today);
        int rows = encoded == null ? 0 : (Integer) encoded[1];
        if (rows == 0)
            return reply(DOWNLOAD_DATA_REPLY, null).header("TableName", table).header("RowCount", "0");
        byte[] body = Crypto.sessionEncrypt(Crypto.compress((byte[]) encoded[0]), s.sessionKey);
        return reply(DOWNLOAD_DATA_REPLY, body, 3).header("TableName", table).header("RowCount", String.valueOf(rows));
    }

    private Http.Response uploadLog(Session s, Http.Request req, int options) throws Exception
    {
        byte[] log = sessionPayload(s, req, options);
        Files.createDirectories(logDir);
        Path file = logDir.resolve(state.agentId(s.username) + "-"
                + DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").format(LocalDateTime.now()) + ".log");
        Files.write(file, log);
        Log.info("kept a " + log.length + "-byte device log from " + s.username + " in " + file.getFileName());
        return reply(ACK, null);
    }
}
