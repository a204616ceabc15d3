package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stand-in for the SmartFoxServer 2X Java client's Message (the client API).
 */
public class Message implements IMessage {
    private ISFSObject content;

    @Override
    public ISFSObject getContent() {
        return content;
    }

    @Override
    public void setContent(ISFSObject content) {
        this.content = content;
    }
}
