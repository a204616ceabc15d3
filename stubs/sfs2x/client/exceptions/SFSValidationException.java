package sfs2x.client.exceptions;

import com.smartfoxserver.v2.exceptions.SFSException;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSValidationException (the client API): a
 * request that is not fit to be sent.
 */
public class SFSValidationException extends SFSException {
    public SFSValidationException(String message) {
        super(message);
    }
}
