package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's SmartFoxServer 2X with its zone extension: a plain program that listens
 * on a loopback port and keeps everything in memory. Run it as
 * {@code java ... standin.server.StandInServer <port> [zone]} (zone "Smarty" by default), or
 * in-process: {@code new StandInServer(zone).start(0)}, {@link #getPort()}, {@link #stop()}.
 * <p>
 * Messages, both ways, are a 4-byte length and an SFSObject's binary form; {@code t} names the
 * request (client to server) or the event (server to client); the client's SmartFox class lists
 * the events and the wire forms of users, rooms, buddies and variables.
 * <p>
 * The core only moves messages; parts do the rest. A part is one class whose constructor takes
 * this server and registers what it answers, and is added by one line in {@link #StandInServer}.
 * All handlers run on one server thread, so parts need no locking. The API for parts:
 * <ul>
 * <li>{@link #onCommand(String, CommandHandler)}: answer an extension command. The handler returns
 * the success params (sent as {@code <cmd>Success} with {@code requestId} echoed) or null for no
 * reply, or throws {@link RequestError} (sent as {@code <cmd>Failed} with {@code requestId} and
 * {@code error {id, params, fieldName}}). Commands are taken only from logged-in users.</li>
 * <li>{@link #onRequest(String, RequestHandler)}: answer a SmartFox request type ({@code login},
 * {@code joinRoom}, {@code addBuddy}, ...; see the client's request classes for their fields).
 * Only "login" is taken from a session that is not logged in.</li>
 * <li>{@link #addSessionListener(SessionListener)}: hear of each login and of each leave (logout
 * or lost connection of a logged-in user).</li>
 * <li>{@link Session#send(String, ISFSObject)} sends an event to one user;
 * {@link #sendExtension(Session, String, ISFSObject)} pushes an extension response;
 * {@link #sendAdminMessage(int, String)} an admin message.</li>
 * <li>{@link #session(int)}, {@link #session(String)}, {@link #sessions()} find logged-in users;
 * {@link #part(Class)} finds another part; {@link #login(Session, int, String, ISFSObject)} and
 * {@link #user(int, String)} are for the login part.</li>
 * </ul>
 */
public class StandInServer {
    private static final Logger logger = LoggerFactory.getLogger(StandInServer.class);
    public static final String DEFAULT_ZONE = "Smarty";

    /** Answers one SmartFox request type. */
    public interface RequestHandler {
        void handle(Session session, ISFSObject request);
    }

    /** Answers one extension command: the success params, or null for no reply. */
    public interface CommandHandler {
        ISFSObject handle(Session session, ISFSObject params) throws RequestError;
    }

    /** Hears logins and leaves (logout or lost connection) of users. */
    public interface SessionListener {
        void onLogin(Session session);

        void onLeave(Session session);
    }

    private final String zone;
    private final Map<String, RequestHandler> requestHandlers = new HashMap<>();
    private final Map<String, CommandHandler> commandHandlers = new HashMap<>();
    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final Set<Session> connections = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Session> sessionsByUserId = new ConcurrentHashMap<>();
    private final ExecutorService work = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "StandInServer");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket serverSocket;

    public StandInServer(String zone) {
        this.zone = zone;
        onRequest("logout", (session, request) -> logout(session));
        // Parts, one line each:
        add(new Accounts(this));
        add(new BuddyLists(this));
        add(new UserSearch(this));
        add(new Leaderboards(this));
        add(new Matches(this));
        add(new Rooms(this));
        add(new Invitations(this));
        add(new Profiles(this));
        add(new GameRoomMessages(this));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServer server = new StandInServer(args.length > 1 ? args[1] : DEFAULT_ZONE);
        server.start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.getPort() + ", zone " + server.getZone());
        Thread.sleep(Long.MAX_VALUE);
    }

    public String getZone() {
        return zone;
    }

    private void add(Object part) {
        parts.put(part.getClass(), part);
    }

    @SuppressWarnings("unchecked")
    public <T> T part(Class<T> type) {
        return (T) parts.get(type);
    }

    public void onRequest(String type, RequestHandler handler) {
        requestHandlers.put(type, handler);
    }

    public void onCommand(String cmd, CommandHandler handler) {
        commandHandlers.put(cmd, handler);
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    /** Listens on 127.0.0.1 at the port (0: any free one); returns at once. */
    public synchronized StandInServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "StandInServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Session session : connections) {
            session.close();
        }
    }

    /** The logged-in user with that id, or null. */
    public Session session(int userId) {
        return sessionsByUserId.get(userId);
    }

    /** The logged-in user with that name, or null. */
    public Session session(String userName) {
        for (Session session : sessionsByUserId.values()) {
            if (session.getUserName().equals(userName)) {
                return session;
            }
        }
        return null;
    }

    public List<Session> sessions() {
        return new ArrayList<>(sessionsByUserId.values());
    }

    /** Pushes the extension response {@code cmd} with {@code params} to the session. */
    public void sendExtension(Session session, String cmd, ISFSObject params) {
        ISFSObject message = new SFSObject();
        message.putUtfString("cmd", cmd);
        message.putSFSObject("params", params == null ? new SFSObject() : params);
        session.send("ext", message);
    }

    /** Sends an admin message to the logged-in user; false when that user is not logged in. */
    public boolean sendAdminMessage(int userId, String text) {
        Session session = session(userId);
        if (session == null) {
            return false;
        }
        ISFSObject message = new SFSObject();
        message.putUtfString("message", text);
        session.send("adminMessage", message);
        return true;
    }

    /** A user in wire form, without variables. */
    public static ISFSObject user(int id, String name) {
        ISFSObject user = new SFSObject();
        user.putInt("id", id);
        user.putUtfString("name", name);
        user.putSFSArray("vars", new SFSArray());
        return user;
    }

    /** Logs the session in as that user and sends "login" with {@code data}. */
    public void login(Session session, int userId, String userName, ISFSObject data) {
        session.userId = userId;
        session.userName = userName;
        sessionsByUserId.put(userId, session);
        ISFSObject message = new SFSObject();
        message.putSFSObject("user", user(userId, userName));
        message.putSFSObject("data", data);
        session.send("login", message);
        for (SessionListener listener : sessionListeners) {
            listener.onLogin(session);
        }
    }

    private void logout(Session session) {
        leave(session);
        session.send("logout", null);
    }

    private void leave(Session session) {
        if (!session.isLoggedIn()) return;
        for (SessionListener listener : sessionListeners) {
            listener.onLeave(session);
        }
        sessionsByUserId.remove(session.userId);
        session.userId = -1;
        session.userName = null;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(socket);
                connections.add(session);
                Thread reader = new Thread(() -> read(socket, session), "StandInServer-session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                logger.debug("Accept ended: {}", e.toString());
            }
        }
    }

    private void read(Socket socket, Session session) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                ISFSObject message = SFSObject.newFromBinaryData(bytes);
                work.execute(() -> handle(session, message));
            }
        } catch (IOException | RuntimeException e) {
            session.close();
            connections.remove(session);
            work.execute(() -> leave(session));
        }
    }

    private void handle(Session session, ISFSObject message) {
        String type = message.getUtfString("t");
        try {
            if (!session.isLoggedIn() && !"login".equals(type)) {
                logger.warn("Request from a session not logged in, ignored. type: {}", type);
            } else if ("ext".equals(type)) {
                handleCommand(session, message.getUtfString("cmd"), message.getSFSObject("params"));
            } else if (requestHandlers.containsKey(type)) {
                requestHandlers.get(type).handle(session, message);
            } else {
                logger.warn("Unknown request, ignored. type: {}", type);
            }
        } catch (RuntimeException e) {
            logger.error("Request failed. type: {}, session: {}", type, session, e);
        }
    }

    private void handleCommand(Session session, String cmd, ISFSObject params) {
        CommandHandler handler = commandHandlers.get(cmd);
        Integer requestId = params.getInt("requestId");
        ISFSObject reply;
        String replyCmd;
        try {
            if (handler == null) {
                throw new RequestError("request.internal_error", null);
            }
            reply = handler.handle(session, params);
            if (reply == null) return;
            replyCmd = cmd + "Success";
        } catch (RequestError e) {
            reply = new SFSObject();
            reply.putSFSObject("error", e.toSFSObject());
            replyCmd = cmd + "Failed";
        }
        if (requestId != null) {
            reply.putInt("requestId", requestId);
        }
        sendExtension(session, replyCmd, reply);
    }
}
