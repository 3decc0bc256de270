package com.zenlano.interfaces;

/**
 * Values (bytes) by key, as carried in a message: serializeCollection() gives the wire form.
 */
public interface IMobileCollection<K> {
	/**
	 * The value for the key, or null when it has none.
	 */
	public byte[] get(Object key);

	/**
	 * Values stay raw byte arrays, so callers decode them.
	 */
	public byte[] serializeCollection();
}
