package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Part of the stand-in game server: one client connection, and the user logged in on it
 * (userId -1 while none).
 */
public class Session {
    private final Socket socket;
    private final DataOutputStream out;
    volatile int userId = -1;
    volatile String userName;
    /** Time of the last keep-alive "pong" (ms), 0 before any. */
    public volatile long lastPong;

    Session(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLoggedIn() {
        return userId >= 0;
    }

    /** Sends the client the message {@code fields} with {@code t = type} (the event it becomes). */
    public void send(String type, ISFSObject fields) {
        if (fields == null) {
            fields = new SFSObject();
        }
        fields.putUtfString("t", type);
        byte[] bytes = fields.toBinary();
        try {
            synchronized (out) {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public String toString() {
        return "{Session userId: " + userId + ", userName: " + userName + "}";
    }
}
