package sfs2x.client.requests;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.exceptions.SFSValidationException;

/**
 * Stand-in for the SmartFoxServer 2X Java client's IRequest (the client API).
 */
public interface IRequest {
    IMessage getMessage();

    int getTargetController();

    void setTargetController(int id);

    void execute(ISmartFox sfs) throws SFSException;

    void validate(ISmartFox sfs) throws SFSValidationException;

    boolean isEncrypted();

    void setEncrypted(boolean value);
}
