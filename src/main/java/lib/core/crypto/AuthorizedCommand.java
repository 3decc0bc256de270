/*
 * Parses and authenticates a signed buffer of device commands. The constructor checks its
 * arguments and the overall size, then decode runs four steps in a fixed order: verify the header
 * signature, read the header, verify the commands signature, and split the commands into
 * DeviceCommand objects. Reading the header sets the commands length and command count that the
 * later steps depend on, so the order cannot change. getDeviceID and getCommands return what a
 * construction that did not throw has decoded.
 */
package lib.core.crypto;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.CommandCode;
import com.zenlano.interfaces.DeviceCommand;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

public final class AuthorizedCommand
{
    /**
     * The offsets resolve to 0 for the commands length, 4 for the command count and 8 for the
     * device ID. That gives a 44-byte header whose signature starts at byte 44, and a 300-byte
     * signed header after which the command data begins.
     */
    public static final int COMMAND_PAYLOAD_LEN_OFFSET = 0;
    public static final int COMMAND_CODE_COUNT_OFFSET = COMMAND_PAYLOAD_LEN_OFFSET + 4;
    public static final int DEVICE_ID_OFFSET = COMMAND_CODE_COUNT_OFFSET + 4;
    public static final int DEVICE_ID_LENGTH = 36; // UUID length, e.g., "7e3b34e7-1f86-4f71-8847-082e96c3f219" -- no braces.
    public static final int HEADER_LENGTH = DEVICE_ID_OFFSET + DEVICE_ID_LENGTH;
    public static final int HEADER_SIGNATURE_OFFSET = HEADER_LENGTH;
    public static final int SIGNED_HEADER_LENGTH = 256 + HEADER_LENGTH; // 256 byte signature of 44 byte header (commands payload length, count, device id)
    public static final int COMMAND_CODE_LENGTH = 1;
    public static final int COMMAND_PAYLOAD_DATA_OFFSET = SIGNED_HEADER_LENGTH;
    private static final int MAX_ALLOWABLE_COMMANDS_RECEIVED = 3; // possible limit on commands
    private static final int MIN_ALLOWABLE_COMMANDS_RECEIVED = 1;

    public static final int MIN_COMMAND_PAYLOAD_LENGTH_PER_COMMAND = COMMAND_CODE_LENGTH + 4; // command code and payload length
    /**
     * The per-command maximum is 1 code byte, 4 length bytes and up to 1048576 payload bytes,
     * which totals 1048581 bytes.
     */
    public static final int MAX_COMMAND_PAYLOAD_LENGTH_PER_COMMAND = COMMAND_CODE_LENGTH + 4 + 1024*1024;

    /**
     * With 1 to 3 commands, a signed command block runs from 261 to 3145999 bytes, so a whole
     * buffer must be 561 to 3146299 bytes.
     */
    public static final int MIN_ALLOWABLE_SIGNED_COMMAND_PAYLOAD_LENGTH = MIN_COMMAND_PAYLOAD_LENGTH_PER_COMMAND+256/* 256 for command signature */;
    public static final int MAX_ALLOWABLE_SIGNED_COMMAND_PAYLOAD_LENGTH = MAX_COMMAND_PAYLOAD_LENGTH_PER_COMMAND*MAX_ALLOWABLE_COMMANDS_RECEIVED+256/* 256 for command signature */;
    
    // total payload contains
    // 1. a 300 byte header (4 bytes for the length of the commands payload, 4 bytes for number of commands, 36 byte device id string, 256 byte header signature)
    // 2. the commands
    // 3. 256 byte signature of the commands.
    public static final int MIN_ALLOWABLE_TOTAL_PAYLOAD_LENGTH = SIGNED_HEADER_LENGTH+MIN_ALLOWABLE_SIGNED_COMMAND_PAYLOAD_LENGTH;
    public static final int MAX_ALLOWABLE_TOTAL_PAYLOAD_LENGTH = SIGNED_HEADER_LENGTH+MAX_ALLOWABLE_SIGNED_COMMAND_PAYLOAD_LENGTH;

    /**
     * Both signatures are SHA256withRSA and are read as exactly 256 bytes. An RSA signature is as
     * long as the key modulus, so only 2048-bit keys produce signatures that fit these offsets.
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    public static final int SIGNATURE_LENGTH = 256;

    private String _cmdDeviceID;
    /**
     * Set by decodeFixedDataBlock and then read by verifySignatureOfCommandsDataBlock. It must
     * equal the buffer length minus the 300 header bytes and the 256 trailing signature bytes.
     */
    private int _commandsPayloadLengthInBytes;
    /**
     * Validated to the range 1..3 before decodeCommands sizes its array from it.
     */
    private int _numberOfCommandsReceived;
	private DeviceCommand[] _deviceCommandsReceived;
	
	/**
	 * Decodes and verifies a signed command buffer.
	 * Command code is encoded in a single byte (max 255 codes)
	 * Command count is encoded as a 4-byte integer (max 2B)
	 * 
	 * format: [payload-length:4][command-count:4][deviceid:36][header-sig:256][command-block][command-sig]
	 * command-block: [command-code:1][payload-length:4][payload] for each command
	 * 
	 * @param authorizedCommandsBuffer the signed buffer
	 * @param deviceID the device
	 * @param nonce value included in both signatures
	 * @param commandVerifierPublicKey key used to verify the signatures
	 */
	public AuthorizedCommand(byte[]  authorizedCommandsBuffer, 
							 String  deviceID,
							 String  nonce,
						     RSAPublicKey  commandVerifierPublicKey) throws AuthorizedCommandException
	{
	    if (Utilities.isNullOrEmpty(deviceID))
	    {
	        throw new AuthorizedCommandException("Invalid parameter: 'device ID'");
	    }
	    if (Utilities.isNullOrEmpty(nonce))
	    {
	        throw new AuthorizedCommandException("Invalid parameter: 'nonce'");
	    }
	    if (commandVerifierPublicKey == null)
	    {
	        throw new AuthorizedCommandException(new InvalidKeyException("Null keys are not allowed."));
	    }
        // The smallest accepted buffer is one command with an empty payload: 300 header bytes,
        // plus 5 command bytes, plus 256 signature bytes, for 561 bytes in total.
        if (authorizedCommandsBuffer.length < MIN_ALLOWABLE_TOTAL_PAYLOAD_LENGTH)
        {
            throw new AuthorizedCommandException("Buffer too short (" + authorizedCommandsBuffer.length + " bytes).");
        }
        if (authorizedCommandsBuffer.length > MAX_ALLOWABLE_TOTAL_PAYLOAD_LENGTH)
        {
            throw new AuthorizedCommandException("Buffer too long (" + authorizedCommandsBuffer.length + " bytes).");
        }
	   
		// decode commands and correlated data
		decode(authorizedCommandsBuffer, deviceID, nonce, commandVerifierPublicKey);
	}
	
	/**
	 * The header signature is checked before any header field is used. decodeFixedDataBlock must
	 * run before the commands signature check, because that check reads
	 * _commandsPayloadLengthInBytes, which would otherwise still be zero.
	 */
	private void decode(byte[]  buf, String deviceID, String nonce, RSAPublicKey  commandVerifierPublicKey) throws AuthorizedCommandException
	{
	    verifySignatureOfFixedDataBlock(buf, deviceID, nonce, commandVerifierPublicKey);
	    decodeFixedDataBlock(buf, deviceID);

	    verifySignatureOfCommandsDataBlock(buf, nonce, commandVerifierPublicKey);
	    decodeCommands(buf, deviceID, nonce, commandVerifierPublicKey);
	}
	
    private void decodeCommands(byte[] buf, String deviceID, String nonce, RSAPublicKey commandVerifierPublicKey) throws AuthorizedCommandException
    {
        // The array size comes from the validated count, 1 to 3, and entries are filled in buffer
        // order.
        _deviceCommandsReceived = new DeviceCommand[_numberOfCommandsReceived];

        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        int offset = COMMAND_PAYLOAD_DATA_OFFSET;
        // Each command is 1 code byte, a 4-byte big-endian length (the ByteBuffer default) and
        // that many payload bytes. For example, a code at offset 300 with length 10 places the
        // next code at 315.
        for (int index = 0; index < _numberOfCommandsReceived; ++index)
        {
            CommandCode commandCode = CommandCode.valueOf(buf[offset]);
            // A null from CommandCode.valueOf marks an unrecognized byte; the exception reports
            // the raw byte value under the prefix "CommandCode".
            if (commandCode == null)
            {
                throw new AuthorizedCommandException(commandCode, "Unrecognized command (byte=" + buf[offset] + ")");
            }
            offset += COMMAND_CODE_LENGTH; // entering 4 byte payload length

            int payloadLength = byteBuffer.getInt(offset);
            // A length outside this code's own limits is rejected before any bytes are copied.
            verifyPayloadLength(commandCode, payloadLength);
            offset += 4; // entering payload

            byte[] payloadData = null;
            // A zero-length payload leaves payloadData null rather than an empty array.
            if (payloadLength > 0)
            {
                payloadData = new byte[payloadLength];
                System.arraycopy(buf, offset, payloadData, 0, payloadLength);
            }
            offset += payloadLength; // entering next command byte

            _deviceCommandsReceived[index] = new DeviceCommand(commandCode, payloadData);
        }
    }
    
    private void decodeFixedDataBlock(byte[] buf, String deviceID) throws AuthorizedCommandException
    {
	    try
	    {
	        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
	        
	        // The commands block length is derived from the buffer size. For example, a 600-byte
	        // buffer leaves 600 - 300 - 256 = 44 bytes, which must fall between 5 and 3145743.
	        final int calculatedCommandsBlockLength = buf.length - SIGNED_HEADER_LENGTH - SIGNATURE_LENGTH;
            if (calculatedCommandsBlockLength < MIN_COMMAND_PAYLOAD_LENGTH_PER_COMMAND || calculatedCommandsBlockLength > MAX_COMMAND_PAYLOAD_LENGTH_PER_COMMAND * MAX_ALLOWABLE_COMMANDS_RECEIVED)
            {
                throw new AuthorizedCommandException(String.format("Invalid length of commands payload data block. Actual: %d bytes", calculatedCommandsBlockLength));
            }
            
            _commandsPayloadLengthInBytes = byteBuffer.getInt(COMMAND_PAYLOAD_LEN_OFFSET);
            // The length written in the header must match the derived length exactly, which fixes
            // where the trailing commands signature starts.
            if (_commandsPayloadLengthInBytes != calculatedCommandsBlockLength)
            {
                throw new AuthorizedCommandException(
                        String.format("Invalid length of commands payload data block. The length reported in " +
                                      "the payload mismatch the actual length of the data block. Reported: %d bytes, Actual: %d bytes", 
                                      _commandsPayloadLengthInBytes, calculatedCommandsBlockLength));
            }

            _numberOfCommandsReceived = byteBuffer.getInt(COMMAND_CODE_COUNT_OFFSET);
            if (_numberOfCommandsReceived < MIN_ALLOWABLE_COMMANDS_RECEIVED || _numberOfCommandsReceived > MAX_ALLOWABLE_COMMANDS_RECEIVED)
            {
                throw new AuthorizedCommandException(
                        String.format("Invalid number of commands received. Receiving: %d commands", _numberOfCommandsReceived));
            }

            // The 36 ASCII bytes are compared with equals, so case must match, and a caller's ID
            // of any other length never matches.
            _cmdDeviceID = new String(buf, DEVICE_ID_OFFSET, DEVICE_ID_LENGTH, "US-ASCII");
            if (!_cmdDeviceID.equals(deviceID))
                throw new AuthorizedCommandException("Device ID mismatch: ThisDevice='" + deviceID + "' != '" + _cmdDeviceID + "'");
	    }
	    catch (UnsupportedEncodingException usee)
	    {
	        throw new AuthorizedCommandException(usee);
	    }
    }
       
	private static void verifySignatureOfFixedDataBlock(byte[] buf, String deviceID, String nonce, RSAPublicKey commandVerifierPublicKey) throws AuthorizedCommandException
	{
	    try
	    {
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initVerify(commandVerifierPublicKey);
            // The signed data is the 44 header bytes followed by the nonce's ASCII bytes, so the
            // same header does not verify under a different nonce.
            s.update(buf, COMMAND_PAYLOAD_LEN_OFFSET, HEADER_SIGNATURE_OFFSET /* entire above the signature applies */);
            s.update(nonce.getBytes("US-ASCII"));
            if(s.verify(buf, HEADER_SIGNATURE_OFFSET, SIGNATURE_LENGTH) == false)
    		{
    			throw new AuthorizedCommandException("Signature of the fixed data block could not be verified.");
    		}
        }
        catch (UnsupportedEncodingException usee)
        {
            throw new AuthorizedCommandException(usee);
        }
        catch (GeneralSecurityException gse)
        {
            throw new AuthorizedCommandException(gse);
        }
        catch (IllegalArgumentException iae)
        {
            throw new AuthorizedCommandException(iae);
        }
	}

    private void verifySignatureOfCommandsDataBlock(byte[] buf, String nonce, RSAPublicKey commandVerifierPublicKey) throws AuthorizedCommandException
    {
	    try
	    {
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initVerify(commandVerifierPublicKey);
            // Covers exactly _commandsPayloadLengthInBytes bytes from offset 300, plus the nonce.
            // Because that length was already matched to the buffer size, the 256-byte signature
            // read right after it ends at the buffer's last byte.
            s.update(buf, COMMAND_PAYLOAD_DATA_OFFSET, _commandsPayloadLengthInBytes /* entire command payload applies */);
            s.update(nonce.getBytes("US-ASCII"));
            if(s.verify(buf, COMMAND_PAYLOAD_DATA_OFFSET + _commandsPayloadLengthInBytes, SIGNATURE_LENGTH) == false)
            {
                throw new AuthorizedCommandException("Signature of the commands payload data block could not be verified.");
            }
        }
        catch (UnsupportedEncodingException usee)
        {
            throw new AuthorizedCommandException(usee);
        }
        catch (GeneralSecurityException gse)
        {
            throw new AuthorizedCommandException(gse);
        }
        catch (IllegalArgumentException iae)
        {
            throw new AuthorizedCommandException(iae);
        }
	}
	
    private static void verifyPayloadLength(CommandCode commandCode, int payloadLength) throws AuthorizedCommandException
	{
        // Both bounds are inclusive: a length equal to _maxPayloadLength or to _minPayloadLength
        // passes.
        if (payloadLength > commandCode._maxPayloadLength)
        {
            throw new AuthorizedCommandException(commandCode, "Payload too long (" + payloadLength + " bytes).  " + commandCode.name() + ".Max=" + commandCode._maxPayloadLength);
        }
        if (payloadLength < commandCode._minPayloadLength)
        {
            throw new AuthorizedCommandException(commandCode, "Payload too short (" + payloadLength + " bytes).  " + commandCode.name() + ".Min=" + commandCode._minPayloadLength);
        }
	}
	
	public String getDeviceID()
	{
		return _cmdDeviceID;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller are visible to this object.
	 */
	public DeviceCommand[]  getCommands()
	{
		return _deviceCommandsReceived;
	}
	
	/**
	 * All constructors are private, so only AuthorizedCommand creates these. The CommandCode form
	 * prefixes the message with the code's name, or with "CommandCode" when the code is null.
	 */
	public static final class AuthorizedCommandException extends Exception
	{
	    private static final long serialVersionUID = 1L;

        private AuthorizedCommandException(Throwable cause)
        {
            super(cause);
        }

        private AuthorizedCommandException(String message, Throwable cause)
        {
            super(message, cause);
        }

        private AuthorizedCommandException(String message)
        {
            super(message);
        }
	    
	    private AuthorizedCommandException(CommandCode commandCode, String message)
	    {
	        super((commandCode == null ? "CommandCode" : commandCode.name()) + " - " + message);
	    }
	}
}
