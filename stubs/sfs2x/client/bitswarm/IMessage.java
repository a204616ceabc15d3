package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stand-in for the SmartFoxServer 2X Java client's IMessage (the client API): the content a
 * request carries.
 */
public interface IMessage {
    ISFSObject getContent();

    void setContent(ISFSObject content);
}
