package com.zenlano.android.communications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenlano.android.communications.messages.Messages;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IFalconTableDataHandler;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The v19 wire rules the sync rests on, with the test playing the server on real bytes: request
 * headers and encoding flags, compression before encryption, session and pre-authentication
 * framing chosen by message type, replies decoded by MsgId and Content-Encoding, and the
 * 0x02/0x03-delimited table text in both directions.
 */
public class FalconWireV19Test
{
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private static KeyPair _serverEncryptionPair;
    private static KeyPair _serverSignaturePair;

    private FalconSessionStateV19 _state;
    private byte[] _sessionKey;

    @BeforeClass
    public static void makeServerKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        _serverEncryptionPair = generator.generateKeyPair();
        _serverSignaturePair = generator.generateKeyPair();
    }

    @Before
    public void startSession() throws Exception
    {
        _state = new FalconSessionStateV19();
        _state.setFilePacketDirectory(_folder.getRoot().getPath());
        _state.set_allowedToRun(true);
        _sessionKey = random(32);
        _state.getEncryptionFactory().setSessionKey(_sessionKey.clone());
    }

    // ---- client side, through the session's own packet code ----

    private FilePacketV19 request(Messages type, int options, byte[] payload)
    {
        FilePacketV19 packet = FilePacketFactory.CreateFactory(_state, FilePacketV19.class)
                .create(type, (byte) options, payload, "packet.pck");
        packet.createHeader();
        return packet;
    }

    /** A reply as connect() builds it from the HTTP response: headers first, then the body. */
    private FilePacketV19 reply(Map<String, String> headers, byte[] body) throws Exception
    {
        FilePacketV19 packet = new FilePacketV19();
        packet.setSessionState(_state);
        packet.setHttpHeaders(headers);
        packet.parseHeaders(packet.getHttpHeaders());
        packet._filePacketBuffer = body;
        return packet;
    }

    private FilePacketV19 reply(Messages type, int contentEncoding, byte[] body) throws Exception
    {
        return reply(headers(type, contentEncoding), body);
    }

    private static Map<String, String> headers(Messages type, int contentEncoding)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("MsgId", String.valueOf(type.getCode()));
        headers.put("Content-Encoding", String.valueOf(contentEncoding));
        return headers;
    }

    // ---- server side, written from the wire format ----

    private static byte[] random(int length)
    {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static byte[] sha256(byte[] data, int length) throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(data, 0, length);
        return digest.digest();
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data, offset, length);
    }

    /** [int32 BE compressed length][int32 BE raw length][zlib]. */
    private static byte[] serverDeflate(byte[] raw)
    {
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        while (!deflater.finished())
            zlib.write(buffer, 0, deflater.deflate(buffer));
        return ByteBuffer.allocate(8 + zlib.size()).putInt(zlib.size()).putInt(raw.length).put(zlib.toByteArray()).array();
    }

    private static byte[] serverInflate(byte[] packed) throws Exception
    {
        ByteBuffer header = ByteBuffer.wrap(packed);
        int compressedLength = header.getInt();
        int rawLength = header.getInt();
        assertEquals(packed.length - 8, compressedLength);
        Inflater inflater = new Inflater();
        inflater.setInput(packed, 8, compressedLength);
        byte[] raw = new byte[rawLength];
        assertEquals(rawLength, inflater.inflate(raw));
        assertEquals(true, inflater.finished());
        return raw;
    }

    /** [IV 16][pad count][AES-256-CBC(data + pad)][SHA-256 over all before it]. */
    private byte[] serverSessionEncrypt(byte[] data) throws Exception
    {
        byte[] iv = random(16);
        int padCount = 16 - data.length % 16;
        byte[] padded = Arrays.copyOf(data, data.length + padCount);
        System.arraycopy(random(padCount), 0, padded, data.length, padCount);
        byte[] ciphertext = aes(Cipher.ENCRYPT_MODE, _sessionKey, iv, padded, 0, padded.length);

        byte[] message = new byte[17 + ciphertext.length + 32];
        System.arraycopy(iv, 0, message, 0, 16);
        message[16] = (byte) padCount;
        System.arraycopy(ciphertext, 0, message, 17, ciphertext.length);
        System.arraycopy(sha256(message, 17 + ciphertext.length), 0, message, 17 + ciphertext.length, 32);
        return message;
    }

    private byte[] serverSessionDecrypt(byte[] message) throws Exception
    {
        int digestOffset = message.length - 32;
        assertArrayEquals(sha256(message, digestOffset), Arrays.copyOfRange(message, digestOffset, message.length));
        int padCount = message[16];
        byte[] padded = aes(Cipher.DECRYPT_MODE, _sessionKey, Arrays.copyOf(message, 16), message, 17, digestOffset - 17);
        return Arrays.copyOf(padded, padded.length - padCount);
    }

    // ---- tests ----

    @Test
    public void aRequestCarriesTheV19HeadersAndItsBodyIsCompressedThenSessionEncrypted() throws Exception
    {
        byte[] table = "Calls\u0002caid\u0002\u0003".repeat(40).getBytes(StandardCharsets.UTF_8);

        FilePacketV19 upload = request(Messages.RslUploadData, 3, table);

        assertEquals("19", upload.getHttpHeader("Version"));
        assertEquals("1", upload.getHttpHeader("SendCount"));
        assertEquals("32880", upload.getHttpHeader("MsgId"));
        assertEquals("3", upload.getHttpHeader("Content-Encoding"));
        assertArrayEquals(table, serverInflate(serverSessionDecrypt(upload._outgoingPayload)));

        // A plain message goes out exactly as given
        byte[] schema = ByteBuffer.allocate(4).putInt(123).array();
        FilePacketV19 checkVersion = request(Messages.RslCheckVersionRequest, 0, schema);
        assertEquals("32832", checkVersion.getHttpHeader("MsgId"));
        assertEquals("0", checkVersion.getHttpHeader("Content-Encoding"));
        assertArrayEquals(schema, checkVersion._outgoingPayload);
    }

    @Test
    public void theEncryptedFlagMustAgreeWithTheMessageType()
    {
        try
        {
            request(Messages.RslUploadData, 1, new byte[] { 1 });
            fail("upload data is session-encrypted, so it needs the encrypted flag");
        }
        catch (IllegalArgumentException expected)
        {
        }
        try
        {
            request(Messages.RslCheckVersionRequest, 2, new byte[] { 1 });
            fail("check version has no encryption, so it must not carry the flag");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void aReplyIsDecodedByItsMessageTypeAndItsCompressionFlag() throws Exception
    {
        byte[] rows = "7\u0002Smith\u0002\u0003".repeat(300).getBytes(StandardCharsets.UTF_8);

        // Download data replies are session-encrypted; bit 0 of Content-Encoding says zlib
        FalconPayloadStream download = reply(Messages.RslDownloadDataResponse, 1, serverSessionEncrypt(serverDeflate(rows))).openPayloadForReading();
        assertEquals(rows.length, download.payloadLengthInBytes());
        assertArrayEquals(rows, download.readAll());

        // An error reply is plain text
        FilePacketV19 error = reply(Messages.Error, 0, "Table is locked.\r\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(Messages.Error, error.getMessageType());
        assertEquals("Table is locked.", error.getErrorMsg());

        // Encryption follows the message type, not bit 1 of Content-Encoding
        FalconPayloadStream version = reply(Messages.RslCheckVersionResponse, 2, ByteBuffer.allocate(4).putInt(123).array()).openPayloadForReading();
        assertEquals(123, version.readInt());

        // A MsgId the client does not know makes the reply malformed
        try
        {
            reply(Map.of("MsgId", "1", "Content-Encoding", "0"), new byte[0]);
            fail("an unknown MsgId must be refused");
        }
        catch (FalconMalformedException expected)
        {
        }
    }

    @Test
    public void aPreAuthenticatedRequestGetsOneSignedReplyReadWithTheSameKeys() throws Exception
    {
        _state.getEncryptionFactory().initialize(_serverEncryptionPair.getPublic(), _serverSignaturePair.getPublic(), null, null);
        byte[] factors = { 0, 1, 0, 0, 0, 6, 0, 0, 0, 3, 'd', 'e', 'v' };

        FilePacketV19 checkIn = request(Messages.DeviceCheckInRequest, 2, factors);
        assertEquals("24608", checkIn.getHttpHeader("MsgId"));
        assertEquals("2", checkIn.getHttpHeader("Content-Encoding"));

        // [RSA-2048(aesKey 32 + iv1 16 + iv2 16)][pad count][AES-CBC(iv1)][SHA-256]
        byte[] body = checkIn._outgoingPayload;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, _serverEncryptionPair.getPrivate());
        byte[] keyAndIvs = rsa.doFinal(body, 0, 256);
        byte[] aesKey = Arrays.copyOfRange(keyAndIvs, 0, 32);
        byte[] iv1 = Arrays.copyOfRange(keyAndIvs, 32, 48);
        byte[] iv2 = Arrays.copyOfRange(keyAndIvs, 48, 64);
        int digestOffset = body.length - 32;
        assertArrayEquals(sha256(body, digestOffset), Arrays.copyOfRange(body, digestOffset, body.length));
        byte[] padded = aes(Cipher.DECRYPT_MODE, aesKey, iv1, body, 257, digestOffset - 257);
        assertArrayEquals(factors, Arrays.copyOf(padded, padded.length - body[256]));

        // Reply: [pad count][AES-CBC(same key, iv2)][SHA256withRSA over both]
        byte[] keys = { 0, 0 };
        int padCount = 16 - keys.length % 16;
        byte[] ciphertext = aes(Cipher.ENCRYPT_MODE, aesKey, iv2, Arrays.copyOf(keys, keys.length + padCount), 0, keys.length + padCount);
        byte[] signed = new byte[1 + ciphertext.length];
        signed[0] = (byte) padCount;
        System.arraycopy(ciphertext, 0, signed, 1, ciphertext.length);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(_serverSignaturePair.getPrivate());
        signer.update(signed);
        byte[] signature = signer.sign();
        byte[] replyBody = Arrays.copyOf(signed, signed.length + signature.length);
        System.arraycopy(signature, 0, replyBody, signed.length, signature.length);

        assertArrayEquals(keys, reply(Messages.DeviceCheckInResponse, 0, replyBody).openPayloadForReading().readAll());

        // The pending keys serve one reply only
        try
        {
            reply(Messages.DeviceCheckInResponse, 0, replyBody).openPayloadForReading();
            fail("a second reply to one request must be refused");
        }
        catch (IllegalStateException expected)
        {
        }
    }

    // ---- table text ----

    private static byte[] text(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Answers the interface's methods by name; anything else gets its type's default. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, BiFunction<String, Object[], Object> answer)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object value = answer.apply(method.getName(), args == null ? new Object[0] : args);
            if (value == null && method.getReturnType() == boolean.class)
                return false;
            if (value == null && method.getReturnType() == int.class)
                return 0;
            if (value == null && method.getReturnType() == long.class)
                return 0L;
            return value;
        });
    }

    private static IColumnInfo column(IColumnInfo.BaseDataType type)
    {
        return stub(IColumnInfo.class, (name, args) -> name.equals("getColumnType") ? type : null);
    }

    @Test
    public void uploadTableTextHasNamesTypesLengthsThenRows()
    {
        List<CommunicationColumn> columns = List.of(new CommunicationColumn("ID", FalconSessionInfoBase.FALCON_COLUMN_TYPE_INT),
                new CommunicationColumn("Note", FalconSessionInfoBase.FALCON_COLUMN_TYPE_STRING));
        Map<String, IColumnInfo> infos = Map.of("ID", column(IColumnInfo.BaseDataType.Int), "Note", column(IColumnInfo.BaseDataType.String));
        ITableInfo table = stub(ITableInfo.class, (name, args) -> name.equals("getColumnInfo") ? infos.get(args[0]) : null);
        Map<String, Object> first = new HashMap<>();
        first.put("ID", 7);
        first.put("Note", "Zoë\nsaw\u0002 him\u0003");
        IQueryResult one = stub(IQueryResult.class, (name, args) -> args.length == 1 ? first.get(args[0]) : null);
        IQueryResult nulls = stub(IQueryResult.class, (name, args) -> null);

        byte[] body = new CreateFalconTableV19().createBytes(columns,
                List.of(new FalconRow(columns, table, one, true), new FalconRow(columns, table, nulls, true)));

        assertArrayEquals(text("ID\u0002Note\u0002\u0003" + "3\u0002202\u0002\u0003" + "-1\u0002-1\u0002\u0003"
                + "7\u0002Zoë\r\nsaw him\u0002\u0003" + "\u0004\u0002\u0004\u0002\u0003"), body);
        assertArrayEquals(text("Calls\u0002Patients1\u0002\u0003"), CreateFalconTableBase.CreateTableNameList(List.of("Calls", "Patients1")));
    }

    @Test
    public void aDownloadedTableIsParsedIntoRowsOfKnownColumns() throws Exception
    {
        ITableInfo table = stub(ITableInfo.class, (name, args) -> name.equals("getColumnInfo") && !"Gone".equals(args[0])
                ? column(IColumnInfo.BaseDataType.String) : null);
        ISchema schema = stub(ISchema.class, (name, args) -> name.equals("getTable") && "Calls".equals(args[0]) ? table : null);
        String records = "ID\u0002Note\u0002Gone\u0002\u0003" + "3\u0002202\u0002202\u0002\u0003" + "-1\u0002-1\u0002-1\u0002\u0003"
                + "7\u0002Zoë\u0002x\u0002\u0003" + "8\u0002\u0002y\u0002\u0003";

        List<Object> calls = new ArrayList<>();
        List<String[]> rows = new ArrayList<>();
        IFalconTableDataHandler handler = stub(IFalconTableDataHandler.class, (name, args) -> {
            if (name.equals("addToPendingInsertSQL"))
                rows.add((String[]) args[2]);
            else if (name.equals("getTotalRows"))
                return rows.size();
            else if (args.length > 0)
                calls.add(name + " " + args[0] + (args.length > 1 ? " " + args[1] : ""));
            return null;
        });

        new ParseFalconTable(downloadReply(records, 2), schema, handler, _state, false).parse();

        assertEquals(List.of("startTable Calls [ID, Note, Gone]", "finishWritingTable Calls"), calls);
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] { "7", "Zoë", null }, rows.get(0));
        // An empty field is NULL
        assertArrayEquals(new String[] { "8", null, null }, rows.get(1));

        // More rows than the RowCount header announced
        rows.clear();
        try
        {
            new ParseFalconTable(downloadReply(records + "9\u0002z\u0002w\u0002\u0003", 2), schema, handler, _state, false).parse();
            fail("data after the announced rows must be refused");
        }
        catch (FalconParseException expected)
        {
        }
    }

    private FilePacketV19 downloadReply(String records, int rowCount) throws Exception
    {
        Map<String, String> headers = headers(Messages.RslDownloadDataResponse, 1);
        headers.put("TableName", "Calls");
        headers.put("RowCount", String.valueOf(rowCount));
        return reply(headers, serverSessionEncrypt(serverDeflate(text(records))));
    }
}
