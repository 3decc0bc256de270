/*
 * Wraps a native blob whose native read and write take a byte range and a blob position.
 * getInputStream and getOutputStream hand out stream wrappers bound to this object, and
 * internal_init runs once when the class loads.
 */
package com.zenlano.android.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Blob
{

  private static native void internal_init ();

  static {
    internal_init ();
  }

  public InputStream getInputStream ()
  {
    return  new BlobR(this);
  }

  public OutputStream getOutputStream ()
  {
    return new BlobW(this);
  }

  public native void close ();

  @Override
  protected native void finalize ();

  protected int size = 0;

  native int read (byte[] bytes, int offset, int size, int position)
	throws IOException;

  native int write (byte[] bytes, int offset, int size, int position)
	throws IOException;
}
