package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Part of the stand-in game server: thrown by a command handler to answer {@code <cmd>Failed}
 * with {@code error {id, params, fieldName}}.
 */
public class RequestError extends Exception {
    private final String id;
    private final ISFSObject params;
    private final String fieldName;

    public RequestError(String id, ISFSObject params, String fieldName) {
        super(id);
        this.id = id;
        this.params = params == null ? new SFSObject() : params;
        this.fieldName = fieldName;
    }

    public RequestError(String id, String fieldName) {
        this(id, null, fieldName);
    }

    /** The error object as the client reads it. */
    public ISFSObject toSFSObject() {
        ISFSObject error = new SFSObject();
        error.putUtfString("id", id);
        error.putSFSObject("params", params);
        if (fieldName == null) {
            error.putNull("fieldName");
        } else {
            error.putUtfString("fieldName", fieldName);
        }
        return error;
    }
}
