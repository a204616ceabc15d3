package com.smartfoxserver.v2.exceptions;

/**
 * Stand-in for SmartFoxServer 2X's checked SFSException (its data API's exception type), written
 * from this project's callers.
 */
public class SFSException extends Exception {
    public SFSException(String message) {
        super(message);
    }

    public SFSException(Throwable cause) {
        super(cause);
    }
}
