/*
 * Static logging entry points in a class that cannot be instantiated, all sharing one listener
 * array built here with a single LogSink. Each method other than logDebug returns at once when
 * that array is null, and otherwise, for each entry, builds a message string prefixed with INFO:,
 * ERROR: or WARN:. When a Throwable is passed, strings for its class name and message get the same
 * prefix and its stack trace is printed through printStackTrace, once per entry.
 */
package unnamed;

public final class Log {
    
    private static boolean enabled = false;
    
    private static LogSink[] listeners = new LogSink[] { new LogSink() };

    private Log() {
    }
    
    public static void logInfo(String msg) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.length; i++) {
            new StringBuffer("INFO: ").append(msg).toString();
        }
    }

    public static void logError(String msg, Throwable e) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.length; i++) {
            new StringBuffer("ERROR: ").append(msg).toString();
            if (e != null) {
                new StringBuffer("ERROR: ").append(e.getClass().getName()).toString();
                new StringBuffer("ERROR: ").append(e.getMessage()).toString();
                e.printStackTrace();
            }
        }
    }

    public static void logDebug(String msg) {
    }

    public static void logWarning(String msg, Throwable e) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.length; i++) {
            new StringBuffer("WARN: ").append(msg).toString();
            if (e != null) {
                new StringBuffer("WARN: ").append(e.getClass().getName()).toString();
                new StringBuffer("WARN: ").append(e.getMessage()).toString();
                e.printStackTrace();
            }
        }
    }

    public static void logWarning(String msg) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.length; i++) {
            new StringBuffer("WARN: ").append(msg).toString();
        }
    }

}
