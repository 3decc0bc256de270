package com.zenlano.android.db;

public class EncDbLibRuntime
{
  static
  {
      try {
          // Loads the native library and registers its JNI methods when the class is first used;
          // any failure is rethrown unchecked.
          System.loadLibrary("hchb-dbc");
          registerJNIProcs();
      }
      catch (Exception t) {
          throw new RuntimeException(t);
      }
  }

  /**
    Registers the native JNI methods of the loaded library.
   */
  private static native int registerJNIProcs();
}
