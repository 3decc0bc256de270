package lib.core.crypto;

import java.security.SecureRandom;

/** A singleton source of random bytes taken from a buffer
 * filled by SecureRandom; each refill XORs new SecureRandom
 * output into the existing buffer.
 * 
 * This service is NOT thread safe.
 */
public class SecureRandomSource
{
	/* Buffer Length */
	private static final int BUFFER_LEN = 509;
	
	/* Singleton */
	private final static SecureRandomSource singleton = new SecureRandomSource();
	
	private final byte[] randBuffer;
	private final byte[] tempBuffer;
	private int randBufferReadPos;
	private final SecureRandom randomSource;
	
	private SecureRandomSource()
	{
		randBuffer = new byte[BUFFER_LEN];
		tempBuffer = new byte[BUFFER_LEN];
		randBufferReadPos = 0;
		randomSource = new SecureRandom();
		// The buffer is filled here so the first reads return SecureRandom output without a
		// refill.
		randomSource.nextBytes(randBuffer);
	}

	public final static SecureRandomSource getSource()
	{
		return singleton;
	}
	
	/**
	 * XORs fresh SecureRandom output into the buffer and resets
	 * the read position to its end.
	 */
	private void refillRandomBuffer()
	{
		randomSource.nextBytes(tempBuffer);
		// Fresh output is XORed into the old buffer rather than replacing it.
		for(int n = BUFFER_LEN - 1; n >=0; n--) randBuffer[n] ^= tempBuffer[n];
		// Reads move downward from the last index; a refill is due once the position drops below
		// 0.
		randBufferReadPos = BUFFER_LEN - 1;
	}
	
	public void nextBytes(byte[] dest, int offset, int nBytes)
	{
		for(int n = 0; n < nBytes; n++)
		{
			if(randBufferReadPos < 0)
			{
				refillRandomBuffer();
			}
			
			// One byte is taken per step, refilling whenever the buffer is used up, so nBytes may
			// exceed BUFFER_LEN.
			dest[offset + n] = randBuffer[randBufferReadPos--];
		}
	}
	
	public void nextBytes(byte[] dest)
	{
		nextBytes(dest, 0, dest.length);
	}
	
	//Returns a new array filled with random bytes
	public byte[] getBytes(int arrayLength)
	{
		byte[] retle = new byte[arrayLength];
		nextBytes(retle);
		return retle;
	}
}
