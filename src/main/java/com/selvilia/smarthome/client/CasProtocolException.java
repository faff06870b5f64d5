package com.selvilia.smarthome.client;

/**
 * This exception is thrown when a CAS protocol error occurs.
 * 
 * 
 */
public class CasProtocolException extends Exception {

    /**
     * Checked, so callers must catch or declare it; message stays null.
     */
    public CasProtocolException() {
    }

    public CasProtocolException(final String message) {
        super(message);
    }
}
