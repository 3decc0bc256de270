/*
 * Checks that memory holds data correctly by filling 4 MB byte arrays with known contents and
 * reading them back. runTests sizes and allocates the blocks, then for each pass runs six tests in
 * a fixed order: four whole-block byte patterns, then an ascending and a descending 8-byte-slot
 * sequence. Each test writes every block before verifying any. The first wrong byte ends the run
 * with an HMemoryTestException naming the test, the offset and both values. Progress and the
 * chosen size go to an optional IMemTestProgress, and each finished pass is logged.
 */
package com.zenlano.business.helpers;

import com.zenlano.core.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemTestHelper
{
    /**
     * Raised by a verify step at the first byte that differs from what was written; the message
     * carries the test name, byte offset, read value and expected value.
     */
    public static class HMemoryTestException extends Exception
    {
        private static final long serialVersionUID = -7160187022798861934L;

        public HMemoryTestException(String message)
        {
            super(message);
        }

    }

    /**
     * Allocation and test granularity: 4 MB is 4,194,304 bytes per block, which holds 524,288 of
     * the 8-byte sequence slots.
     */
    public static final int MEMTEST_BLOCK_SIZE_MB = 4;
    // Must be a multiple of 8 bytes; the sequence tests work on 8-byte slots.
    private static final int MEMTEST_BLOCK_SIZE_B = MEMTEST_BLOCK_SIZE_MB * 1024 * 1024;

    /**
     * Called directly from runTests on the caller's thread: onMemorySizeChosen once the block
     * count is fixed and before any block is allocated, and onProgress at the start and after each
     * block is written or verified.
     */
    public interface IMemTestProgress
    {
        public void onMemorySizeChosen(int memorySizeMB);
        public void onProgress(String msg, double percent);
    }

    /**
     * Run a memory test.
     *
     * @param memSizeMB       The amount of memory to test.  Memory
     *    size is 4 MB aligned.  That is, if the requested amount is
     *    13 MB, the actual amount will be 16.  A value of 0
     *    uses all available memory.
     * @param numPasses       The number of passes to repeat tests.
     * @param progress        The method to call on each progress step.
     */
    public static void runTests(int memSizeMB, int numPasses, IMemTestProgress progress) throws HMemoryTestException
    {
        if (progress != null)
        {
            progress.onProgress("Initializing", 0.0);
        }

        // The order matters only for reporting, since every test overwrites the whole block and
        // none relies on what an earlier test left.
        MemTest[] tests =
        {
            new MemTest_Pattern_00000000(),
            new MemTest_Pattern_01010101(),
            new MemTest_Pattern_10101010(),
            new MemTest_Pattern_11111111(),
            new MemTest_Ascending_Sequence(),
            new MemTest_Descending_Sequence(),
        };

        // For a size of 0 or less this probes the heap by allocating until OutOfMemoryError, so
        // the count reflects free memory at that moment.
        int numBlocks = calculateNumBlocks(memSizeMB);
        byte[][] memBlocks = new byte[numBlocks][];
        // Each test takes two steps per block (write, then verify), so 6 tests, 4 blocks and 1
        // pass give 48 steps of about 2.083 percent each, reaching 100 after the last verify.
        double percentCompleteDelta = 100. / (tests.length * 2. * numBlocks * numPasses);
        double percentComplete = 0;
        // Reports the size rounded up to whole blocks, so a request for 13 MB becomes 4 blocks and
        // 16 MB.
        memSizeMB = numBlocks * 4;
        if (progress != null)
        {
            progress.onMemorySizeChosen(memSizeMB);
        }

        // All blocks stay held for the whole run; a failed allocation here reaches the caller as
        // OutOfMemoryError, not as HMemoryTestException.
        for (int i_block = 0; i_block < numBlocks; i_block++)
        {
            memBlocks[i_block] = allocateMemoryTestingBlock();
        }

        for (int i_pass = 1; i_pass <= numPasses; i_pass++)
        {
            for (int i_test = 0; i_test < tests.length; i_test++)
            {
                MemTest test = tests[i_test];

                if (progress != null)
                {
                    progress.onProgress(test.name(), percentComplete);
                }

                // Every block is written before any is verified, so each block is read back only
                // after all the other blocks have been written.
                for (int i_block = 0; i_block < numBlocks; i_block++)
                {
                    test.write(memBlocks[i_block], i_block);
                    if (progress != null)
                    {
                        progress.onProgress(test.name(), percentComplete += percentCompleteDelta);
                    }
                }

                for (int i_block = 0; i_block < numBlocks; i_block++)
                {
                    test.verify(memBlocks[i_block], i_block);
                    if (progress != null)
                    {
                        progress.onProgress(test.name(), percentComplete += percentCompleteDelta);
                    }
                }
            }

            // Reached only when every test in the pass has verified, because a mismatch throws out
            // of the loop.
            Logger.verbose("Mem", "Mem Test pass <num> of <total>: OK.  MB=<mem>"
                .replace("<num>", String.valueOf(i_pass))
                .replace("<total>", String.valueOf(numPasses))
                .replace("<mem>", String.valueOf(memSizeMB)));
        }
    }

    /**
     * Returns the number of 4 MB blocks to test: a positive size is rounded up by ceiling
     * division, while 0 or less counts how many blocks fit before the heap runs out.
     */
    private static int calculateNumBlocks(int memSizeMB)
    {
        if (memSizeMB <= 0)
        {
            // Just get as much
            List<byte[]> memBlocks = new ArrayList<byte[]>(64);
            int numBlocks = 0;
            try
            {
                for (;;)
                {
                    memBlocks.add(allocateMemoryTestingBlock());
                    numBlocks++;
                }
            }
            catch (OutOfMemoryError ex)
            {
                // The probe blocks are reachable only from this frame, so once it returns they can
                // be reclaimed before runTests allocates its own.
                return numBlocks;
            }
        }
        else
        {
            return (memSizeMB + MEMTEST_BLOCK_SIZE_MB - 1) / MEMTEST_BLOCK_SIZE_MB;
        }
    }

    private static byte[] allocateMemoryTestingBlock()
    {
        return new byte[MEMTEST_BLOCK_SIZE_B];
    }

    /**
     * Base for the tests: write fills a block with a pattern that may depend on the block index,
     * and verify must check that same pattern and throw at the first mismatch.
     */
    private static abstract class MemTest
    {
        public String name()
        {
            // Derives the display name from the subclass name, so MemTest_Ascending_Sequence
            // becomes "Ascending Sequence".
            return getClass().getSimpleName().replace("MemTest_", "").replace('_', ' ');
        }

        abstract protected void write(byte[] block, int i_block);
        abstract protected void verify(byte[] block, int i_block) throws HMemoryTestException;

        /**
         * Stores the int big-endian, so 0x01020304 becomes the bytes 1, 2, 3, 4 from offset to
         * offset+3; the caller must keep offset+3 inside the block.
         */
        protected static final void writeInt(byte[] block, int offset, int i)
        {
            block[offset+0] = (byte) ((i >>> 24) & 0xFF);
            block[offset+1] = (byte) ((i >>> 16) & 0xFF);
            block[offset+2] = (byte) ((i >>>  8) & 0xFF);
            block[offset+3] = (byte) ((i       ) & 0xFF);
        }

        protected final void verifyByte(byte[] block, int i_memory, byte expected) throws HMemoryTestException
        {
            if (block[i_memory] != expected)
            {
                throw new HMemoryTestException(name() + ": Memory[<i>]=<value> (expected <expected>)"
                    .replace("<i>", String.valueOf(i_memory))
                    .replace("<value>", String.valueOf(block[i_memory]))
                    .replace("<expected>", String.valueOf(expected)));
            }
        }

        /**
         * Mirrors writeInt one byte at a time, so a failure reports the exact byte offset rather
         * than the start of the int.
         */
        protected final void verifyInt(byte[] block, int offset, int i) throws HMemoryTestException
        {
            verifyByte(block, offset+0, (byte) ((i >>> 24) & 0xFF));
            verifyByte(block, offset+1, (byte) ((i >>> 16) & 0xFF));
            verifyByte(block, offset+2, (byte) ((i >>>  8) & 0xFF));
            verifyByte(block, offset+3, (byte) ((i       ) & 0xFF));
        }
    }

    /**
     * Each slot gets a counter that starts at the block length and drops by one per slot, plus the
     * bitwise complement of the block index.
     */
    private static class MemTest_Descending_Sequence extends MemTest
    {
        @Override public void write(byte[] block, int i_block)
        {
            int skip = 8; // Each 8-byte slot holds a backwards counter and the inverted block index
            int inverted = ~i_block;
            // For a 4 MB block the counter runs from 4,194,304 at offset 0 down to 3,670,017 in
            // the last slot at offset 4,194,296; block 2 stores ~2, which is -3.
            for (int i_memory = 0, i_seq = block.length; i_memory < block.length; i_memory += skip, i_seq--)
            {
                writeInt(block, i_memory+4, inverted);
                writeInt(block, i_memory+0, i_seq);
            }
        }

        @Override public void verify(byte[] block, int i_block) throws HMemoryTestException
        {
            int skip = 8; // Each 8-byte slot holds a backwards counter and the inverted block index
            int inverted = ~i_block;
            for (int i_memory = 0, i_seq = block.length; i_memory < block.length; i_memory += skip, i_seq--)
            {
                verifyInt(block, i_memory+4, inverted);
                verifyInt(block, i_memory+0, i_seq);
            }
        }

    }

    /**
     * Tags each slot with its block index in the first four bytes and its own byte offset in the
     * last four, so in block 3 the slot at offset 8 holds 3, then 8.
     */
    private static class MemTest_Ascending_Sequence extends MemTest
    {
        @Override public void write(byte[] block, int i_block)
        {
            int skip = 8; // Each 8-byte slot holds the block index and its own offset
            for (int i_memory = 0; i_memory < block.length; i_memory += skip)
            {
                writeInt(block, i_memory+0, i_block);
                writeInt(block, i_memory+4, i_memory);
            }
        }

        @Override public void verify(byte[] block, int i_block) throws HMemoryTestException
        {
            int skip = 8; // Each 8-byte slot holds the block index and its own offset
            for (int i_memory = 0; i_memory < block.length; i_memory += skip)
            {
                verifyInt(block, i_memory+0, i_block);
                verifyInt(block, i_memory+4, i_memory);
            }
        }
    }

    /**
     * Each pattern test fills every byte with one value and scans the whole block, stopping at the
     * first byte that differs; this one sets all bits.
     */
    private static class MemTest_Pattern_11111111 extends MemTest
    {
        @Override protected void write(byte[] block, int i_block)
        {
            Arrays.fill(block, (byte) 0xFF);
        }

        @Override protected void verify(byte[] block, int i_block)  throws HMemoryTestException
        {
            int i_memory = 0;
            for (byte b : block)
            {
                if (b != (byte) 0xFF)
                {
                    throw new HMemoryTestException(name() + ": Memory[<i>]=<value> (expected -1)"
                        .replace("<i>", String.valueOf(i_memory))
                        .replace("<value>", String.valueOf(block[i_memory])));
                }
                i_memory++;
            }
        }
    }

    /**
     * Alternating bits, with the high bit set.
     */
    private static class MemTest_Pattern_10101010 extends MemTest
    {
        @Override protected void write(byte[] block, int i_block)
        {
            Arrays.fill(block, (byte) 0xAA);
        }

        @Override protected void verify(byte[] block, int i_block)  throws HMemoryTestException
        {
            int i_memory = 0;
            for (byte b : block)
            {
                if (b != (byte) 0xAA)
                {
                    throw new HMemoryTestException(name() + ": Memory[<i>]=<value> (expected 170)"
                        .replace("<i>", String.valueOf(i_memory))
                        .replace("<value>", String.valueOf(block[i_memory])));
                }
                i_memory++;
            }
        }
    }

    /**
     * Alternating bits, the complement of the 10101010 pattern.
     */
    private static class MemTest_Pattern_01010101 extends MemTest
    {
        @Override protected void write(byte[] block, int i_block)
        {
            Arrays.fill(block, (byte) 0x55);
        }

        @Override protected void verify(byte[] block, int i_block)  throws HMemoryTestException
        {
            int i_memory = 0;
            for (byte b : block)
            {
                if (b != (byte) 0x55)
                {
                    throw new HMemoryTestException(name() + ": Memory[<i>]=<value> (expected 85)"
                        .replace("<i>", String.valueOf(i_memory))
                        .replace("<value>", String.valueOf(block[i_memory])));
                }
                i_memory++;
            }
        }
    }

    /**
     * All bits clear; this is the first test runTests runs.
     */
    private static class MemTest_Pattern_00000000 extends MemTest
    {
        @Override protected void write(byte[] block, int i_block)
        {
            Arrays.fill(block, (byte) 0x00);
        }

        @Override protected void verify(byte[] block, int i_block)  throws HMemoryTestException
        {
            int i_memory = 0;
            for (byte b : block)
            {
                if (b != (byte) 0x00)
                {
                    throw new HMemoryTestException(name() + ": Memory[<i>]=<value> (expected 0)"
                        .replace("<i>", String.valueOf(i_memory))
                        .replace("<value>", String.valueOf(block[i_memory])));
                }
                i_memory++;
            }
        }
    }
}
