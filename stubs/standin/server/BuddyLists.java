package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in game server: the SmartFox buddy lists. Each user has a list of other users
 * (each blocked or not), an online flag (true until the user turns it off) and buddy variables:
 * the state {@code $__BV_STATE__} ("Available" until set), any variable the user sets, and
 * {@code $profile}, the profile array, made fresh on every send. Answers the requests
 * "initBuddyList", "addBuddy", "removeBuddy", "blockBuddy", "goOnline" and "setBuddyVars" and the
 * command "buddies.addBlockedBuddy". Changes of a user's online state (also at login and leave)
 * and variables go to the user and to every logged-in user who has them in their list. Another
 * part that changes a profile calls {@link #profileChanged(int)}.
 */
public class BuddyLists {
    static final String VARIABLE_STATE = "$__BV_STATE__";
    static final String VARIABLE_PROFILE = "$profile";
    static final String STATE_AVAILABLE = "Available";

    /** buddyError codes. */
    static final short ERROR_UNKNOWN_USER = 1;
    static final short ERROR_NOT_A_BUDDY = 2;
    static final short ERROR_ALREADY_A_BUDDY = 3;
    static final short ERROR_MYSELF = 4;

    private final StandInServer server;
    /** Per user id: the buddies' ids in order of adding, each with its blocked flag. */
    private final Map<Integer, Map<Integer, Boolean>> lists = new HashMap<>();
    /** Per user id: the variables the user set, in wire form {n, v}, by name. */
    private final Map<Integer, Map<String, ISFSObject>> variables = new HashMap<>();
    /** Per user id: the online flag, when the user set it. */
    private final Map<Integer, Boolean> onlineFlags = new HashMap<>();

    BuddyLists(StandInServer server) {
        this.server = server;
        server.onRequest("initBuddyList", (session, request) -> initBuddyList(session));
        server.onRequest("addBuddy", this::addBuddy);
        server.onRequest("removeBuddy", this::removeBuddy);
        server.onRequest("blockBuddy", this::blockBuddy);
        server.onRequest("goOnline", this::goOnline);
        server.onRequest("setBuddyVars", this::setBuddyVariables);
        server.onCommand("buddies.addBlockedBuddy", this::addBlockedBuddy);
        server.addSessionListener(new StandInServer.SessionListener() {
            @Override
            public void onLogin(Session session) {
                if (onlineFlag(session.getUserId())) {
                    sendOnlineState(session.getUserId(), true, false);
                }
            }

            @Override
            public void onLeave(Session session) {
                if (onlineFlag(session.getUserId())) {
                    sendOnlineState(session.getUserId(), false, false);
                }
            }
        });
    }

    /** Logged in with the online flag on; what others see as the buddy's online state. */
    public boolean isOnline(int userId) {
        return server.session(userId) != null && onlineFlag(userId);
    }

    /** The user's {@code $__BV_STATE__}. */
    public String getState(int userId) {
        return myVariables(userId).get(VARIABLE_STATE).getUtfString("v");
    }

    /** Sends the user's new {@code $profile} to the user and to those who have them as a buddy. */
    public void profileChanged(int userId) {
        ISFSArray vars = new SFSArray();
        vars.addSFSObject(profileVariable(userId));
        sendVariables(userId, vars);
    }

    private void initBuddyList(Session session) {
        int me = session.getUserId();
        ISFSArray buddies = new SFSArray();
        for (Map.Entry<Integer, Boolean> entry : list(me).entrySet()) {
            buddies.addSFSObject(buddy(entry.getKey(), entry.getValue()));
        }
        ISFSObject message = new SFSObject();
        message.putSFSArray("buddies", buddies);
        message.putSFSArray("myVars", variablesArray(me));
        message.putBool("myOnline", onlineFlag(me));
        session.send("buddyListInit", message);
    }

    private void addBuddy(Session session, ISFSObject request) {
        Accounts.Account buddy = server.part(Accounts.class).find(request.getUtfString("name"));
        Map<Integer, Boolean> list = list(session.getUserId());
        if (buddy == null) {
            buddyError(session, ERROR_UNKNOWN_USER, "No such user: " + request.getUtfString("name"));
        } else if (buddy.id == session.getUserId()) {
            buddyError(session, ERROR_MYSELF, "Cannot add oneself");
        } else if (list.containsKey(buddy.id)) {
            buddyError(session, ERROR_ALREADY_A_BUDDY, "Already in the buddy list: " + buddy.name);
        } else {
            list.put(buddy.id, false);
            ISFSObject message = new SFSObject();
            message.putSFSObject("buddy", buddy(buddy.id, false));
            session.send("buddyAdd", message);
        }
    }

    private ISFSObject addBlockedBuddy(Session session, ISFSObject params) throws RequestError {
        Accounts.Account buddy = server.part(Accounts.class).find(params.getUtfString("userName"));
        if (buddy == null || buddy.id == session.getUserId()) {
            throw new RequestError("buddies.user_unknown", "userName");
        }
        Map<Integer, Boolean> list = list(session.getUserId());
        Boolean blocked = list.put(buddy.id, true);
        if (blocked == null) {
            ISFSObject message = new SFSObject();
            message.putSFSObject("buddy", buddy(buddy.id, true));
            session.send("buddyAdd", message);
        } else if (!blocked) {
            sendBlock(session, buddy.name, true);
        }
        return new SFSObject();
    }

    private void removeBuddy(Session session, ISFSObject request) {
        Accounts.Account buddy = inList(session, request.getUtfString("name"));
        if (buddy != null) {
            list(session.getUserId()).remove(buddy.id);
            ISFSObject message = new SFSObject();
            message.putUtfString("name", buddy.name);
            session.send("buddyRemove", message);
        }
    }

    private void blockBuddy(Session session, ISFSObject request) {
        Accounts.Account buddy = inList(session, request.getUtfString("name"));
        if (buddy != null) {
            boolean blocked = Boolean.TRUE.equals(request.getBool("blocked"));
            list(session.getUserId()).put(buddy.id, blocked);
            sendBlock(session, buddy.name, blocked);
        }
    }

    private void goOnline(Session session, ISFSObject request) {
        boolean online = Boolean.TRUE.equals(request.getBool("online"));
        onlineFlags.put(session.getUserId(), online);
        sendOnlineState(session.getUserId(), online, true);
    }

    private void setBuddyVariables(Session session, ISFSObject request) {
        ISFSArray vars = request.getSFSArray("vars");
        Map<String, ISFSObject> mine = myVariables(session.getUserId());
        for (int i = 0; i < vars.size(); i++) {
            ISFSObject var = vars.getSFSObject(i);
            if (var.get("v") == null || var.get("v").getTypeId() == SFSDataType.NULL) {
                mine.remove(var.getUtfString("n"));
            } else {
                mine.put(var.getUtfString("n"), var);
            }
        }
        sendVariables(session.getUserId(), vars);
    }

    /** The buddy of that name in the session user's list, or null after a buddyError. */
    private Accounts.Account inList(Session session, String name) {
        Accounts.Account buddy = server.part(Accounts.class).find(name);
        if (buddy == null || !list(session.getUserId()).containsKey(buddy.id)) {
            buddyError(session, ERROR_NOT_A_BUDDY, "Not in the buddy list: " + name);
            return null;
        }
        return buddy;
    }

    private void sendBlock(Session session, String name, boolean blocked) {
        ISFSObject message = new SFSObject();
        message.putUtfString("name", name);
        message.putBool("blocked", blocked);
        session.send("buddyBlock", message);
    }

    /** To the user (their own flag, when {@code toMe}) and to those who have them as a buddy. */
    private void sendOnlineState(int userId, boolean online, boolean toMe) {
        if (toMe) {
            ISFSObject message = new SFSObject();
            message.putBool("isItMe", true);
            message.putBool("online", online);
            server.session(userId).send("buddyOnlineStateChange", message);
        }
        for (Session watcher : watchers(userId)) {
            ISFSObject message = new SFSObject();
            message.putBool("isItMe", false);
            message.putUtfString("name", server.part(Accounts.class).find(userId).name);
            message.putBool("online", online);
            watcher.send("buddyOnlineStateChange", message);
        }
    }

    private void sendVariables(int userId, ISFSArray vars) {
        Session me = server.session(userId);
        if (me != null) {
            ISFSObject message = new SFSObject();
            message.putBool("isItMe", true);
            message.putSFSArray("vars", vars);
            me.send("buddyVariablesUpdate", message);
        }
        for (Session watcher : watchers(userId)) {
            ISFSObject message = new SFSObject();
            message.putBool("isItMe", false);
            message.putUtfString("name", server.part(Accounts.class).find(userId).name);
            message.putSFSArray("vars", vars);
            watcher.send("buddyVariablesUpdate", message);
        }
    }

    private void buddyError(Session session, short code, String message) {
        ISFSObject error = new SFSObject();
        error.putShort("errorCode", code);
        error.putUtfString("errorMessage", message);
        session.send("buddyError", error);
    }

    /** Logged-in users (but the user) who have the user in their list. */
    private List<Session> watchers(int userId) {
        List<Session> watchers = new ArrayList<>();
        for (Session session : server.sessions()) {
            if (session.getUserId() != userId && list(session.getUserId()).containsKey(userId)) {
                watchers.add(session);
            }
        }
        return watchers;
    }

    /** A buddy in wire form {id, name, blocked, online, vars}. */
    private ISFSObject buddy(int id, boolean blocked) {
        ISFSObject buddy = new SFSObject();
        buddy.putInt("id", id);
        buddy.putUtfString("name", server.part(Accounts.class).find(id).name);
        buddy.putBool("blocked", blocked);
        buddy.putBool("online", isOnline(id));
        buddy.putSFSArray("vars", variablesArray(id));
        return buddy;
    }

    private ISFSArray variablesArray(int userId) {
        ISFSArray vars = new SFSArray();
        vars.addSFSObject(profileVariable(userId));
        for (ISFSObject var : myVariables(userId).values()) {
            vars.addSFSObject(var);
        }
        return vars;
    }

    private ISFSObject profileVariable(int userId) {
        ISFSObject var = new SFSObject();
        var.putUtfString("n", VARIABLE_PROFILE);
        var.putSFSArray("v", server.part(Accounts.class).find(userId).profileArray());
        return var;
    }

    private Map<String, ISFSObject> myVariables(int userId) {
        return variables.computeIfAbsent(userId, id -> {
            Map<String, ISFSObject> vars = new LinkedHashMap<>();
            ISFSObject state = new SFSObject();
            state.putUtfString("n", VARIABLE_STATE);
            state.putUtfString("v", STATE_AVAILABLE);
            vars.put(VARIABLE_STATE, state);
            return vars;
        });
    }

    private Map<Integer, Boolean> list(int userId) {
        return lists.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    private boolean onlineFlag(int userId) {
        return !Boolean.FALSE.equals(onlineFlags.get(userId));
    }
}
