package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.invitation.SFSInvitation;
import sfs2x.client.entities.managers.IBuddyManager;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.exceptions.SFSValidationException;
import sfs2x.client.requests.IRequest;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SmartFox class (the client API), written from
 * this project's callers. It talks to the stand-in server over one TCP socket: every message, both
 * ways, is a 4-byte big-endian length followed by an SFSObject's binary form. Messages to the
 * server are the requests' contents ({@code t} = request name). Messages from the server carry
 * {@code t} = the event they become; {@link #handleMessage} turns each into client state and one
 * event, in one place:
 * <ul>
 * <li>{@code login {user: user, data}} / {@code loginError {errorCode: short, errorMessage}} /
 * {@code logout {}} / {@code adminMessage {message}} / {@code ext {cmd, params}}
 * (event "extensionResponse");</li>
 * <li>rooms: {@code roomJoin {room: room}}, {@code roomJoinError}/{@code roomCreationError
 * {errorCode: short, errorMessage}}, {@code userEnterRoom {room: id, user: user}},
 * {@code userExitRoom {room: id, user: id}}, {@code roomVariablesUpdate {room: id, vars}},
 * {@code userVariablesUpdate {user: id, vars}};</li>
 * <li>buddies: {@code buddyListInit {buddies: [buddy], myVars, myOnline: bool}},
 * {@code buddyAdd {buddy: buddy}}, {@code buddyRemove {name}}, {@code buddyBlock {name, blocked}},
 * {@code buddyOnlineStateChange {isItMe: bool, name, online}},
 * {@code buddyVariablesUpdate {isItMe: bool, name, vars}}, {@code buddyError {errorCode: short,
 * errorMessage}};</li>
 * <li>invitations: {@code invitation {invitation}}, {@code invitationReply {invitee: user,
 * reply: int, data (or absent)}}.</li>
 * </ul>
 * Wire forms of user, room, buddy, invitation and variable: see SFSUser, SFSRoom, SFSBuddy,
 * SFSInvitation and BaseVariable. Events are dispatched on this client's own thread, with its
 * state updated before the event goes out; every connect ends in "connection" and a closed socket
 * in "connectionLost".
 */
public class SmartFox implements ISmartFox {
    private static final Logger logger = LoggerFactory.getLogger(SmartFox.class);
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SmartFox-events");
        thread.setDaemon(true);
        return thread;
    });
    private final Object writeLock = new Object();
    private final Map<Integer, SFSRoom> joinedRooms = new ConcurrentHashMap<>();
    private final SFSBuddyManager buddyManager = new SFSBuddyManager();

    private volatile Socket socket;
    private DataOutputStream out;
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile SFSUser mySelf;
    private boolean useBlueBox;

    /**
     * The debug flag is ignored in this stub, unlike SmartFoxServer 2X, where true turns on the
     * API's debug logging.
     */
    public SmartFox(boolean debug) {
    }

    /**
     * Gives a fixed text in this stub, unlike SmartFoxServer 2X, which gives the client API's
     * version.
     */
    public String getVersion() {
        return "stand-in";
    }

    /**
     * The flag is only stored in this stub, and connect never falls back to the BlueBox HTTP
     * tunnel when the socket can't connect, unlike SmartFoxServer 2X.
     */
    public void setUseBlueBox(boolean useBlueBox) {
        this.useBlueBox = useBlueBox;
    }

    public boolean useBlueBox() {
        return useBlueBox;
    }

    public void addEventListener(String eventType, IEventListener listener) {
        listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public User getMySelf() {
        return mySelf;
    }

    public IBuddyManager getBuddyManager() {
        return buddyManager;
    }

    /** Connects on this client's thread; ends in a "connection" event with "success". */
    public void connect(final String host, final int port) {
        connecting = true;
        events.execute(() -> {
            Socket s = new Socket();
            try {
                s.setTcpNoDelay(true);
                s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                synchronized (writeLock) {
                    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                }
                socket = s;
                connected = true;
                connecting = false;
                Thread reader = new Thread(() -> read(s), "SmartFox-reader");
                reader.setDaemon(true);
                reader.start();
                dispatch(SFSEvent.CONNECTION, "success", true);
            } catch (IOException e) {
                logger.debug("Connect failed. host: {}, port: {}, error: {}", host, port, e.toString());
                closeQuietly(s);
                connecting = false;
                dispatch(SFSEvent.CONNECTION, "success", false);
            }
        });
    }

    /** Closes the connection; a "connectionLost" event follows. */
    public void disconnect() {
        closeQuietly(socket);
    }

    public void killConnection() {
        closeQuietly(socket);
    }

    /** Validates the request and writes its content to the server; dropped when not connected. */
    public void send(IRequest request) {
        if (!connected) {
            logger.warn("Request dropped, not connected. request: {}", request);
            return;
        }
        try {
            request.validate(this);
            request.execute(this);
        } catch (SFSValidationException e) {
            logger.error("Request refused: {}", e.getMessage());
            return;
        } catch (SFSException e) {
            logger.error("Request failed.", e);
            return;
        }
        byte[] bytes = request.getMessage().getContent().toBinary();
        try {
            synchronized (writeLock) {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            logger.debug("Send failed: {}", e.toString());
            closeQuietly(socket);
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                final ISFSObject message = SFSObject.newFromBinaryData(bytes);
                events.execute(() -> handleMessage(message));
            }
        } catch (IOException | RuntimeException e) {
            logger.debug("Connection closed: {}", e.toString());
            closeQuietly(s);
            events.execute(() -> onClosed(s));
        }
    }

    private void onClosed(Socket s) {
        if (s != socket) return;
        socket = null;
        connected = false;
        clearUserState();
        // The event carries no "reason" argument in this stub, unlike SmartFoxServer 2X, whose
        // connectionLost event says why the connection ended (such as "manual" or "idle").
        dispatch(SFSEvent.CONNECTION_LOST);
    }

    private void clearUserState() {
        mySelf = null;
        joinedRooms.clear();
        buddyManager.clear();
    }

    /** Turns one server message into state and an event. Runs on this client's thread. */
    private void handleMessage(ISFSObject m) {
        String type = m.getUtfString("t");
        switch (type) {
            case "login":
                mySelf = SFSUser.fromSFSObject(m.getSFSObject("user"), true);
                dispatch(SFSEvent.LOGIN, "user", mySelf, "data", m.getSFSObject("data"));
                break;
            case "loginError":
                dispatch(SFSEvent.LOGIN_ERROR, "errorCode", m.getShort("errorCode"), "errorMessage", m.getUtfString("errorMessage"));
                break;
            case "logout":
                clearUserState();
                dispatch(SFSEvent.LOGOUT);
                break;
            case "adminMessage":
                dispatch(SFSEvent.ADMIN_MESSAGE, "message", m.getUtfString("message"));
                break;
            case "ext":
                dispatch(SFSEvent.EXTENSION_RESPONSE, "cmd", m.getUtfString("cmd"), "params", m.getSFSObject("params"));
                break;
            case "roomJoin": {
                ISFSObject r = m.getSFSObject("room");
                SFSRoom room = SFSRoom.fromSFSObject(r);
                room.updateVariables(r.getSFSArray("vars"));
                ISFSArray users = r.getSFSArray("users");
                for (int i = 0; users != null && i < users.size(); i++) {
                    room.addUser(user(users.getSFSObject(i)));
                }
                joinedRooms.put(room.getId(), room);
                dispatch(SFSEvent.ROOM_JOIN, "room", room);
                break;
            }
            case "roomJoinError":
            case "roomCreationError":
                dispatch(type, "errorCode", m.getShort("errorCode"), "errorMessage", m.getUtfString("errorMessage"));
                break;
            case "userEnterRoom": {
                SFSRoom room = joinedRooms.get(m.getInt("room"));
                if (room == null) break;
                User user = user(m.getSFSObject("user"));
                room.addUser(user);
                dispatch(SFSEvent.USER_ENTER_ROOM, "room", room, "user", user);
                break;
            }
            case "userExitRoom": {
                SFSRoom room = joinedRooms.get(m.getInt("room"));
                if (room == null) break;
                int userId = m.getInt("user");
                User user = room.removeUser(userId);
                if (mySelf != null && userId == mySelf.getId()) {
                    user = mySelf;
                    joinedRooms.remove(room.getId());
                }
                if (user != null) {
                    dispatch(SFSEvent.USER_EXIT_ROOM, "room", room, "user", user);
                }
                break;
            }
            case "roomVariablesUpdate": {
                SFSRoom room = joinedRooms.get(m.getInt("room"));
                if (room == null) break;
                List<String> changed = room.updateVariables(m.getSFSArray("vars"));
                dispatch(SFSEvent.ROOM_VARIABLES_UPDATE, "room", room, "changedVars", changed);
                break;
            }
            case "userVariablesUpdate": {
                int userId = m.getInt("user");
                List<String> changed = null;
                SFSUser user = null;
                if (mySelf != null && mySelf.getId() == userId) {
                    user = mySelf;
                    changed = mySelf.updateVariables(m.getSFSArray("vars"));
                }
                for (SFSRoom room : joinedRooms.values()) {
                    User u = room.getUserById(userId);
                    if (u != null && u != mySelf) {
                        user = (SFSUser) u;
                        changed = user.updateVariables(m.getSFSArray("vars"));
                    }
                }
                if (user != null) {
                    dispatch(SFSEvent.USER_VARIABLES_UPDATE, "user", user, "changedVars", changed);
                }
                break;
            }
            case "buddyListInit": {
                buddyManager.clear();
                ISFSArray buddies = m.getSFSArray("buddies");
                for (int i = 0; buddies != null && i < buddies.size(); i++) {
                    buddyManager.addBuddy(SFSBuddy.fromSFSObject(buddies.getSFSObject(i)));
                }
                buddyManager.updateMyVariables(m.getSFSArray("myVars"));
                buddyManager.setMyOnlineState(Boolean.TRUE.equals(m.getBool("myOnline")));
                buddyManager.setInited(true);
                dispatch(SFSEvent.BUDDY_LIST_INIT);
                break;
            }
            case "buddyAdd": {
                SFSBuddy buddy = SFSBuddy.fromSFSObject(m.getSFSObject("buddy"));
                buddyManager.addBuddy(buddy);
                dispatch(SFSEvent.BUDDY_ADD, "buddy", buddy);
                break;
            }
            case "buddyRemove": {
                SFSBuddy buddy = buddyManager.removeBuddy(m.getUtfString("name"));
                if (buddy != null) {
                    dispatch(SFSEvent.BUDDY_REMOVE, "buddy", buddy);
                }
                break;
            }
            case "buddyBlock": {
                SFSBuddy buddy = buddyManager.getBuddyByName(m.getUtfString("name"));
                if (buddy == null) break;
                buddy.setBlocked(Boolean.TRUE.equals(m.getBool("blocked")));
                dispatch(SFSEvent.BUDDY_BLOCK, "buddy", buddy);
                break;
            }
            case "buddyOnlineStateChange": {
                boolean online = Boolean.TRUE.equals(m.getBool("online"));
                if (Boolean.TRUE.equals(m.getBool("isItMe"))) {
                    buddyManager.setMyOnlineState(online);
                    dispatch(SFSEvent.BUDDY_ONLINE_STATE_CHANGE, "buddy", null, "isItMe", true);
                } else {
                    SFSBuddy buddy = buddyManager.getBuddyByName(m.getUtfString("name"));
                    if (buddy == null) break;
                    buddy.setOnline(online);
                    dispatch(SFSEvent.BUDDY_ONLINE_STATE_CHANGE, "buddy", buddy, "isItMe", false);
                }
                break;
            }
            case "buddyVariablesUpdate": {
                if (Boolean.TRUE.equals(m.getBool("isItMe"))) {
                    List<String> changed = buddyManager.updateMyVariables(m.getSFSArray("vars"));
                    dispatch(SFSEvent.BUDDY_VARIABLES_UPDATE, "buddy", null, "isItMe", true, "changedVars", changed);
                } else {
                    SFSBuddy buddy = buddyManager.getBuddyByName(m.getUtfString("name"));
                    if (buddy == null) break;
                    List<String> changed = buddy.updateVariables(m.getSFSArray("vars"));
                    dispatch(SFSEvent.BUDDY_VARIABLES_UPDATE, "buddy", buddy, "isItMe", false, "changedVars", changed);
                }
                break;
            }
            case "buddyError":
                dispatch(SFSEvent.BUDDY_ERROR, "errorCode", m.getShort("errorCode"), "errorMessage", m.getUtfString("errorMessage"));
                break;
            case "invitation":
                dispatch(SFSEvent.INVITATION, "invitation", SFSInvitation.fromSFSObject(m.getSFSObject("invitation"), mySelf));
                break;
            case "invitationReply":
                dispatch(SFSEvent.INVITATION_REPLY, "invitee", SFSUser.fromSFSObject(m.getSFSObject("invitee"), false),
                        "reply", m.getInt("reply"), "data", m.getSFSObject("data"));
                break;
            default:
                logger.warn("Unknown message from server. type: {}", type);
        }
    }

    /** A room member from its wire form; my own entry is mySelf. */
    private User user(ISFSObject o) {
        if (mySelf != null && mySelf.getId() == o.getInt("id")) {
            return mySelf;
        }
        return SFSUser.fromSFSObject(o, false);
    }

    /** Dispatches to the listeners of that type in registration order; keys and values alternate. */
    private void dispatch(String type, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        BaseEvent event = new SFSEvent(type, arguments);
        List<IEventListener> list = listeners.get(type);
        if (list == null) return;
        for (IEventListener listener : list) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                logger.error("Event listener failed. type: {}", type, e);
            }
        }
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
