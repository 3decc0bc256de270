package com.zenlano.core;

import com.zenlano.interfaces.ExportImport;
import com.zenlano.interfaces.IMobileCollection;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Key/value collection serialized as a short item count followed by,
 * for each item, an int key, an int length (-1 for null) and the value bytes.
 */
public abstract class MobileCollection<K> extends HashMap<K, byte[]> implements IMobileCollection<K> {

    private static final long serialVersionUID = 328421539608674333L;

    private static final int SHORT_BYTE_SIZE = 2, INT_BYTE_SIZE = 4;
    private final static int OVERHEAD_PER_TAG = INT_BYTE_SIZE + INT_BYTE_SIZE;

    /**
     * Maps a wire key number to a key; returning null makes the constructor log and skip that
     * entry's value.
     */
    protected abstract K lookup(int key);

    /**
     * Must be the inverse of lookup for keys that round-trip, and is also used to compare against
     * the key filter.
     */
    protected abstract int getKeyNumber(K key);

    public int getMaxItems() {
        // Upper bound on the number of items accepted when deserializing.
        return 100;
    }

    public int getMaxValueSize() {
        return 32 * 1024;
    }

    public MobileCollection() {
        super();
    }

    /**
     * Parses the layout written by serializeCollection(K[]); the whole rest of dataBuf must be
     * consumed or the parse fails.
     */
    public MobileCollection(byte[] dataBuf, int startIndex) {
        super();

        short numBytes = ExportImport.convertBytesToShort(dataBuf, startIndex);
        int i = startIndex + SHORT_BYTE_SIZE;

        // Sanity check.
        if (numBytes > getMaxItems()) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " number of items ("
                    + numBytes + ") must be between 1 and " + getMaxItems());
        }

        for (int entryOrder = 0; entryOrder < numBytes; ++entryOrder) {
            int key = ExportImport.convertBytesToInt(dataBuf, i);
            K keyValue = lookup(key);

            i += INT_BYTE_SIZE;
            int bytesTotal = ExportImport.convertBytesToInt(dataBuf, i);

            // Advance beyond the length field, but don't advance beyond the
            // entire value, in case it is null.
            i += INT_BYTE_SIZE;

            if (keyValue == null) {
                // Unknown key: log it and skip its value.
                String message = String.format(Locale.US,
                        "%s: Ignoring unknown key value %d.", getClass().getSimpleName(), key);
                Logger.warning(this.getClass().getSimpleName(), message);
            } else {
                // A length of -1 is accepted only for known keys; for skipped keys it just leaves
                // i in place.
                if (bytesTotal == -1) {
                    put(keyValue, null);
                } else {
                    // Zero-length values are rejected here, although serializing an empty array
                    // writes length 0.
                    if (bytesTotal < 1 || bytesTotal > getMaxValueSize()) {
                        throw new IllegalArgumentException(getClass().getSimpleName()
                                + " item length (" + bytesTotal + ") must be"
                                + " between 1 and " + getMaxValueSize());
                    }

                    byte[] temp = new byte[bytesTotal];
                    System.arraycopy(dataBuf, i, temp, 0, temp.length);

                    put(keyValue, temp);
                }
            }

            // A length of -1 marks a null value with no data bytes.
            if (bytesTotal != -1) {
                i += bytesTotal;
            }
        }

        // Example: count 1, a 3-byte value: 2 + 4 + 4 + 3 = 13 bytes expected from index 0;
        // startIndex must be 0 for a full buffer or lengths will not agree.
        if (i != dataBuf.length) {
            throw new IllegalArgumentException(getClass().getSimpleName()
                    + " size (" + dataBuf.length + ") does not agree with"
                    + " the sum of its component lengths (" + i + ").");
        }
    }

    private boolean keyMatchesFilter(K[] keyFilter, int keyNumber) {
        // Null keyFilter means no filter.
        if (keyFilter == null) {
            return true;
        }

        for (K x : keyFilter) {
            if (keyNumber == getKeyNumber(x)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Must count exactly the entries that serializeCollection writes, or the buffer is over- or
     * under-filled.
     */
    private int computeBufferSize(K[] keyFilter) {
        int bufferSize = SHORT_BYTE_SIZE;

        for (Map.Entry<K, byte[]> currentEntry : this.entrySet()) {
            if (keyMatchesFilter(keyFilter, getKeyNumber(currentEntry.getKey()))) {
                if (currentEntry.getValue() == null) {
                    bufferSize += OVERHEAD_PER_TAG;
                } else {
                    bufferSize += OVERHEAD_PER_TAG + currentEntry.getValue().length;
                }
            }
        }

        return bufferSize;
    }

    public byte[] serializeCollection(K[] keyFilter) {
        byte[] buffer = new byte[computeBufferSize(keyFilter)];
        int i = SHORT_BYTE_SIZE;
        // Count is written as a short, so more than 32767 matching entries would wrap.
        short validEntries = 0;

        for (Map.Entry<K, byte[]> currentEntry : this.entrySet()) {
            // A null keyFilter matches every key.
            // Do not buffer values corresponding to a key not in keyFilter.
            // Integer representation of the key
            int iDk = getKeyNumber(currentEntry.getKey());
            if (!keyMatchesFilter(keyFilter, iDk)) {
                continue;
            }

            byte[] value = currentEntry.getValue(); // possibly null

            ++validEntries;
            ExportImport.ConvertIntToBytes(iDk, buffer, i);
            i += INT_BYTE_SIZE;

            if (value == null) {
                ExportImport.ConvertIntToBytes(-1, buffer, i);
                i += INT_BYTE_SIZE;
            } else {
                // The actual number of data bytes for this key
                int iNb = value.length;

                ExportImport.ConvertIntToBytes(iNb, buffer, i);
                i += INT_BYTE_SIZE;

                System.arraycopy(value, 0, buffer, i, iNb);
                i += iNb;
            }
        }

        // store the number of tlv's recorded
        ExportImport.ConvertShortToBytes(validEntries, buffer, 0);

        return buffer;
    }

    @Override
    public byte[] serializeCollection() {
        return serializeCollection(null);
    }
}
