/*
 * Unchecked error for a protected mod that cannot be loaded. Suppression stays enabled, while the
 * last flag decides whether this exception records its own stack trace.
 */
package fr.bradarix.mps.utils;

/**
 * An error of the mod protection: the protected mod cannot be loaded.
 */
public class ProtectionException extends RuntimeException {
    /**
     * @param writableStackTrace - False to leave the stack trace of this exception out (its cause keeps its own)
     */
    public ProtectionException(String message, Throwable cause, boolean writableStackTrace) {
        super(message, cause, true, writableStackTrace);
    }
}
