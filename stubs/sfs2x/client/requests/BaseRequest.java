package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.exceptions.SFSValidationException;

/**
 * Stand-in for the SmartFoxServer 2X Java client's BaseRequest (the client API). The message
 * content is what goes to the server: {@code t} names the request, the rest are its fields.
 */
public abstract class BaseRequest implements IRequest {
    public static final String KEY_TYPE = "t";

    private final IMessage message = new Message();

    protected BaseRequest(String type) {
        ISFSObject content = new SFSObject();
        content.putUtfString(KEY_TYPE, type);
        message.setContent(content);
    }

    protected ISFSObject content() {
        return message.getContent();
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public int getTargetController() {
        return 0;
    }

    @Override
    public void setTargetController(int id) {
    }

    @Override
    public void execute(ISmartFox sfs) throws SFSException {
    }

    @Override
    public void validate(ISmartFox sfs) throws SFSValidationException {
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void setEncrypted(boolean value) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + message.getContent().getDump();
    }
}
