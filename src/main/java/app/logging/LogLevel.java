/*
 * Declares five constants whose ordinal() values follow declaration order, LevelDebug first and
 * LevelNone last.
 */
package app.logging;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
