/*
 * Contract for a sink that receives a log level, a tag and a message text.
 */
package app.log;

public interface LogWriter {
    void write(int level, String tag, String message);
}
