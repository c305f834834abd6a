/*
 * Declares two constants, OnErrorDiscard and OnErrorRecover, and nothing else.
 */
package app.logging;

public enum ErrorPolicy {
    OnErrorDiscard,
    OnErrorRecover
}
