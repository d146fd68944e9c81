/*
 * Static logging facade: every level-specific helper funnels into log, which checks a process-wide
 * enabled flag and hands the level, an offset, an error flag, the tag and the varargs to one
 * shared LogPrinter. Most helpers pass offset 0 and the fixed tag, while infoBrief, infoDepth and
 * the public log overload let callers choose the offset or tag. Disabling logging suppresses every
 * level except FATAL.
 */
package app.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logger {
    private static final String TAG = "APP_Logger";
    private static final LogPrinter logger = new LogPrinter();
    /**
     * Starts as true, so messages are printed until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    /**
     * Levels rise with severity; log relies on this order when it compares against LEVEL_WARN.
     */
    public final static int LEVEL_VERBOSE = 0;
    public final static int LEVEL_DEBUG = 1;
    public final static int LEVEL_INFO = 2;
    public final static int LEVEL_WARN = 3;
    public final static int LEVEL_ERROR = 4;
    public final static int LEVEL_FATAL = 5;


    public static LogPrinter getLogger() {
        return logger;
    }

    /**
     * 日志启用开关
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }


    public static void verbose(Object... object) {
        logWithTag(LEVEL_VERBOSE, 0, object);
    }

    public static void debug(Object... object) {
        logWithTag(LEVEL_DEBUG, 0, object);
    }

    public static void info(Object... object) {
        logWithTag(LEVEL_INFO, 0, object);
    }

    /**
     * The only level helper that passes offset 2 instead of the 0 used by the others.
     */
    public static void infoBrief(Object... object) {
        log(LEVEL_INFO, 2, TAG, object);
    }

    public static void warn(Object... object) {
        logWithTag(LEVEL_WARN, 0, object);
    }

    public static void error(Object... object) {
        logWithTag(LEVEL_ERROR, 0, object);
    }

    public static void fatal(Object... object) {
        logWithTag(LEVEL_FATAL, 0, object);
    }

    public static void logWithTag(@LogLevel int level, int offset, Object... object) {
        log(level, offset, TAG, object);
    }

    public static void infoDepth(int offset, Object... object) {
        log(LEVEL_INFO, offset, TAG, object);
    }

    // Fatal messages are written even when logging is disabled
    public static void log(@LogLevel int level, int offset, String tag, Object... object) {
        if (enabled || level == LEVEL_FATAL) {
            // The third argument is true only for ERROR (4) and FATAL (5); WARN gives 3 > 3, which
            // is false.
            logger.print(level, offset, level > LEVEL_WARN, tag, object);
        }
    }

    /**
     * SOURCE retention discards the annotation at compile time, so it only labels int parameters
     * and does not restrict their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }
}
