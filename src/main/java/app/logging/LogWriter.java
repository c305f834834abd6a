/*
 * Declares one abstract method taking a String line, so a lambda can implement it.
 */
package app.logging;

public interface LogWriter {
    void write(String line);
}
