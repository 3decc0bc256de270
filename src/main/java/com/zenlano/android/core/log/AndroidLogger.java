/*
 * Routes the logger's debugger output to android.util.Log at the matching priority, with each
 * level a direct one-line call.
 */
package com.zenlano.android.core.log;

import android.util.Log;

import com.zenlano.core.LoggerInstance;

public class AndroidLogger extends LoggerInstance {

    @Override
    protected void logDebuggerWTF(String tag, String message) {
        // WTF messages go to the error priority rather than Log.wtf.
        Log.e(tag, message);
    }

    @Override
    protected void logDebuggerError(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    protected void logDebuggerWarning(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    protected void logDebuggerInfo(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    protected void logDebuggerVerbose(String tag, String message) {
        Log.v(tag, message);
    }
}
