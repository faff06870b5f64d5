package com.selvilia.smarthome.client;

/**
 * This exception is thrown if the authentication fails.
 * 
 * 
 */
public class CasAuthenticationException extends Exception {
    /**
     * Checked, so callers must catch or declare it; message stays null.
     */
    public CasAuthenticationException() {
    }

    public CasAuthenticationException(final String message) {
        super(message);
    }
}
