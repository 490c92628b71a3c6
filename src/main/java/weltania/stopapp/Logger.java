/*
 * Static logging helper around android.util.Log under one shared tag. debug and logException write
 * only while enabled, which is off by default; error always writes. Messages use the English
 * locale and start with the bracketed prefix, for example debug("Shell", "ran %d", 3) logs
 * "[Shell] ran 3".
 */
package weltania.stopapp;

import android.util.Log;

import java.util.Locale;

public class Logger
{
    public static String tag;
    public static boolean enabled;
    
    static {
        Logger.tag = defaultTag();
        Logger.enabled = false;
    }
    
    public static void setEnabled(final boolean enabled) {
        Logger.enabled = enabled;
    }
    
    // Keeps only the part after the last dot of the package name
    public static String defaultTag() {
        // Example: "a.b.c" becomes "b.c", then "c", and the loop stops when no dot is left; a name
        // without dots is returned unchanged.
        String tag = "eu.chainfire.librootjava";
        int i = tag.indexOf('.');
        while (true) {
            if (i < 0) {
                break;
            }
            tag = tag.substring(i + 1);
            i = tag.indexOf('.');
        }
        return tag;
    }
    
    public static void debug(final String prefix, String format, final Object... args) {
        if (Logger.enabled) {
            // The message is formatted only when arguments are given, so a bare message containing
            // % is logged as it is.
            if (args != null && args.length > 0) {
                format = String.format(Locale.ENGLISH, format, args);
            }
            // A space is added unless the message already starts with "[" or a space, which keeps
            // it apart from the "[prefix]" part.
            if (!format.startsWith("[") && !format.startsWith(" ")) {
                format = " ".concat(String.valueOf(format));
            }
            format = String.format(Locale.ENGLISH, "[%s]%s%s", prefix, "", format);
            Log.d(Logger.tag, format);
        }
    }
    
    public static void error(final String prefix, final String format, final Object... args) {
        // Here the message is always formatted, even with no arguments, so a literal % must be
        // written as %%.
        String message = String.format(Locale.ENGLISH, format, args);
        if (!message.startsWith("[") && !message.startsWith(" ")) {
            message = " ".concat(String.valueOf(message));
        }
        Log.e(Logger.tag, String.format(Locale.ENGLISH, "[%s]%s%s", prefix, "", message));
    }
    
    public static void logException(final Exception ex) {
        if (Logger.enabled) {
            debug("EXCEPTION", "%s: %s", ex.getClass().getSimpleName(), ex.getMessage());
            // The stack trace goes to standard error, not to Log.
            ex.printStackTrace();
        }
    }
    
    public static void setTag(String tag) {
        Logger.tag = tag;
    }
}
