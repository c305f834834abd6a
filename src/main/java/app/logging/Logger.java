/*
 * Declares three methods: log takes a LogLevel, a tag, an int and two strings, and two others
 * return an ErrorPolicy.
 */
package app.logging;

public interface Logger {
    ErrorPolicy withTag(String tag);
    void log(LogLevel level, String tag, int cid, String path, String step);
    ErrorPolicy withPrefix(String prefix);
}
