/*
 * Static facade over android.util.Log silenced by one shared flag: each log method returns early
 * while it is off, otherwise joins its message parts and logs them under a tag derived from the
 * tag object.
 */
package com.renlara.sdk.other;

import android.util.Log;

public class AppLogger {

    private static boolean enabled = true;
    
    /**
     * Enables/disables internal logging output.
     */
    public static void setEnabled(boolean enabled) {
        AppLogger.enabled = enabled;
        
        // This notice goes straight to Log.w, so it is printed even though the flag was just
        // turned off.
        if (!enabled) {
            Log.w("LOG", buildMessage("log closed..."));
        }
    }
    
    /**
     * Logging utility methods
     */
    static public void logVerbose(Object tag, Object... msgs) {
        if (!enabled) {
            return;
        }
        
        String message = buildMessage(msgs);
        // The tag is the tag object's simple class name: passing this yields the caller's class,
        // while a String yields String.
        Log.v(tag.getClass().getSimpleName(), message);
    }
    
    static public void logError(Object tag, Object... msgs) {
        if (!enabled) {
            return;
        }
        
        String message = buildMessage(msgs);
        Log.e(tag.getClass().getSimpleName(), message);
    }
    
    static public void logException(Object tag, Throwable tr, Object... msgs) {
        if (!enabled) {
            return;
        }

        String message = buildMessage(msgs);
        Log.e(tag.getClass().getSimpleName(), message, tr);
    }

    static public void logWarn(Object tag, Object... msgs) {

        if (!enabled) {
            return;
        }
        
        String message = buildMessage(msgs);
        Log.w(tag.getClass().getSimpleName(), message);
    }

    /**
     * Parts are joined with no separator, and null parts print as null.
     */
    private static String buildMessage(Object... msgs) {
        
        StringBuilder sb = new StringBuilder();
        
        for (Object msg : msgs) {
            sb.append(msg);
        }

        return sb.toString();
    }
}
