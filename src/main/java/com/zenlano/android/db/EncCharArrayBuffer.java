package com.zenlano.android.db;

/**
 * A char buffer plus a count of how much of it holds copied data; sizeCopied can be smaller than
 * data.length.
 */
public final class EncCharArrayBuffer {
    public EncCharArrayBuffer(int size) {
        data = new char[size];
    }

    /**
     * Uses the given array directly instead of allocating a new one.
     */
    public EncCharArrayBuffer(char[] buffer) {
        data = buffer;
    }

    /** The buffer. */
    public char[] data;

    /** The size of the buffer contents. */
    public int sizeCopied;
}
