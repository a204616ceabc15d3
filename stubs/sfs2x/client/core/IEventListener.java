package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

/**
 * Stand-in for the SmartFoxServer 2X Java client's IEventListener (the client API).
 */
public interface IEventListener {
    void dispatch(BaseEvent event) throws SFSException;
}
