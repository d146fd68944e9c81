package app.log;

import android.util.Log;

/**
 * Writes Logger's entries to android.util.Log, each prefixed with the calling code's location.
 */
public class LogPrinter {
    /**
     * Frames from the stack trace's start to Logger's caller: getStackTrace, print, Logger.log,
     * Logger.logWithTag and the level shortcut.
     */
    private static final int CALLER_DEPTH = 5;

    /**
     * @param level   a Logger.LEVEL_* value, 0 (verbose) to 5 (fatal)
     * @param offset  further frames to skip, for callers that log through a helper of their own
     * @param isError written at error priority at least
     */
    public void print(int level, int offset, boolean isError, String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = Math.min(CALLER_DEPTH + offset, stack.length - 1);
        if (index >= 0) {
            message.append(stack[index].getClassName()).append('.').append(stack[index].getMethodName())
                    .append('(').append(stack[index].getFileName()).append(':').append(stack[index].getLineNumber()).append(") ");
        }
        for (Object part : parts == null ? new Object[]{null} : parts) {
            message.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part)).append(' ');
        }
        int priority = Math.min(Log.ASSERT, Log.VERBOSE + Math.max(level, 0));
        Log.println(isError ? Math.max(priority, Log.ERROR) : priority, tag, message.toString().trim());
    }
}
