package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in game server: rooms and the match-making of the zone extension. Answers
 * "createRoom", "joinRoom" (password checked), "leaveRoom", "setRoomVars" (echoed to every member,
 * the setter too) and "game.room.pong". After each join the joiner gets the profiles of the others
 * and the others get the joiner's ("user.profile.update"): the client reports a join or an enter
 * only then. A lobby (variable {@code lobby}) is removed when its owner leaves. A lobby whose
 * {@code state} becomes 1 is matched with other such lobbies of its size into a game room
 * ({@code isGame}, {@code state} 0, {@code startingPlayer}) that their users are joined to, the
 * lobbies' {@code state} becoming 2; once every player has set {@code ready_<id>}, a
 * {@code readyCounter} counts down from 3, one step per
 * {@link #countdownStepMs}, then {@code state} becomes 1. A game room left before that is removed.
 * The countdown runs on this part's own timer, so the entry points are synchronized: another part
 * reads a room ({@link #room(int)}, {@link #gameRoomOf(int)}) inside {@code synchronized} on this part.
 */
public class Rooms {
    /** roomJoinError codes (this stand-in's own; the client passes them on). */
    static final short ERROR_NO_SUCH_ROOM = 1;
    static final short ERROR_ROOM_FULL = 2;
    static final short ERROR_WRONG_PASSWORD = 3;

    /** Countdown setting: the time between {@code readyCounter} steps. */
    public volatile long countdownStepMs = 1000;

    /** One room. {@code vars} holds each variable in its wire form {n, v}. */
    public static class Room {
        public final int id;
        public final String name;
        public final boolean isGame;
        final String password;
        final int maxUsers;
        final Map<String, ISFSObject> vars = new LinkedHashMap<>();
        /** User ids, in join order. */
        public final List<Integer> users = new ArrayList<>();
        /** A game room's matched players. */
        final List<Integer> players = new ArrayList<>();
        ScheduledFuture<?> countdown;
        /** When the room was made (ms): a game's start for the match history. */
        final long created = System.currentTimeMillis();

        Room(int id, String name, String password, boolean isGame, int maxUsers) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.isGame = isGame;
            this.maxUsers = maxUsers;
        }

        Integer intVar(String name) {
            ISFSObject v = vars.get(name);
            return v == null ? null : v.getInt("v");
        }

        boolean boolVar(String name) {
            ISFSObject v = vars.get(name);
            return v != null && Boolean.TRUE.equals(v.getBool("v"));
        }
    }

    private final StandInServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** Lobbies whose state is 1, oldest first. */
    private final List<Room> automatching = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "StandInServer-rooms");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;

    Rooms(StandInServer server) {
        this.server = server;
        server.onRequest("createRoom", this::createRoom);
        server.onRequest("joinRoom", this::joinRoom);
        server.onRequest("leaveRoom", this::leaveRoom);
        server.onRequest("setRoomVars", this::setRoomVars);
        server.onCommand("game.room.pong", (session, params) -> null);
        server.addSessionListener(new StandInServer.SessionListener() {
            @Override
            public void onLogin(Session session) {
            }

            @Override
            public void onLeave(Session session) {
                leaveAll(session.getUserId());
            }
        });
    }

    /** The room with that id, or null. */
    public synchronized Room room(int id) {
        return rooms.get(id);
    }

    /** The game room the user is in, or null. */
    public synchronized Room gameRoomOf(int userId) {
        for (Room room : rooms.values()) {
            if (room.isGame && room.users.contains(userId)) {
                return room;
            }
        }
        return null;
    }

    /** The users who share a room with the user. */
    public synchronized Set<Integer> roommates(int userId) {
        Set<Integer> roommates = new LinkedHashSet<>();
        for (Room room : rooms.values()) {
            if (room.users.contains(userId)) {
                roommates.addAll(room.users);
            }
        }
        roommates.remove(userId);
        return roommates;
    }

    private synchronized void createRoom(Session session, ISFSObject request) {
        String name = request.getUtfString("name");
        for (Room old : new ArrayList<>(rooms.values())) {
            // A room left over under that name (its owner creates it again) is replaced.
            if (old.name.equals(name)) {
                remove(old);
            }
        }
        Room room = new Room(nextId++, name, request.getUtfString("password"), false, request.getInt("maxUsers"));
        ISFSArray vars = request.getSFSArray("vars");
        for (int i = 0; i < vars.size(); i++) {
            room.vars.put(vars.getSFSObject(i).getUtfString("n"), vars.getSFSObject(i));
        }
        rooms.put(room.id, room);
        if (Boolean.TRUE.equals(request.getBool("autoJoin"))) {
            join(session, room);
        }
    }

    private synchronized void joinRoom(Session session, ISFSObject request) {
        Room room = rooms.get(request.getInt("id"));
        if (room == null) {
            joinError(session, ERROR_NO_SUCH_ROOM, "Room not found");
        } else if (room.users.size() >= room.maxUsers) {
            joinError(session, ERROR_ROOM_FULL, "Room is full");
        } else if (room.password != null && !room.password.equals(request.getUtfString("password"))) {
            joinError(session, ERROR_WRONG_PASSWORD, "Wrong password");
        } else {
            join(session, room);
        }
    }

    private void joinError(Session session, short code, String message) {
        ISFSObject error = new SFSObject();
        error.putShort("errorCode", code);
        error.putUtfString("errorMessage", message);
        session.send("roomJoinError", error);
    }

    /** Joins the user: roomJoin and the others' profiles to them, userEnterRoom and their profile to the others. */
    private void join(Session session, Room room) {
        int me = session.getUserId();
        room.users.add(me);
        ISFSObject joined = new SFSObject();
        joined.putSFSObject("room", toSFSObject(room));
        session.send("roomJoin", joined);
        for (int other : room.users) {
            if (other != me) {
                Session otherSession = server.session(other);
                ISFSObject enter = new SFSObject();
                enter.putInt("room", room.id);
                enter.putSFSObject("user", StandInServer.user(me, session.getUserName()));
                otherSession.send("userEnterRoom", enter);
                pushProfile(otherSession, me);
                pushProfile(session, other);
            }
        }
    }

    private void pushProfile(Session to, int userId) {
        ISFSObject params = new SFSObject();
        params.putInt("userId", userId);
        params.putSFSArray("profile", server.part(Accounts.class).find(userId).profileArray());
        server.sendExtension(to, "user.profile.update", params);
    }

    private ISFSObject toSFSObject(Room room) {
        ISFSObject o = new SFSObject();
        o.putInt("id", room.id);
        o.putUtfString("name", room.name);
        o.putBool("isGame", room.isGame);
        o.putInt("maxUsers", room.maxUsers);
        ISFSArray vars = new SFSArray();
        for (ISFSObject v : room.vars.values()) {
            vars.addSFSObject(v);
        }
        o.putSFSArray("vars", vars);
        ISFSArray users = new SFSArray();
        for (int id : room.users) {
            users.addSFSObject(StandInServer.user(id, server.session(id).getUserName()));
        }
        o.putSFSArray("users", users);
        return o;
    }

    private synchronized void leaveRoom(Session session, ISFSObject request) {
        Room room = rooms.get(request.getInt("room"));
        if (room != null && room.users.contains(session.getUserId())) {
            leave(room, session.getUserId(), true);
        }
    }

    /** A user who logs out or loses the connection leaves all rooms. */
    private synchronized void leaveAll(int userId) {
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.users.contains(userId)) {
                leave(room, userId, false);
            }
        }
    }

    private void leave(Room room, int userId, boolean tellLeaver) {
        for (int member : room.users) {
            if (tellLeaver || member != userId) {
                sendExit(member, room, userId);
            }
        }
        room.users.remove((Integer) userId);
        boolean ownerLeft = room.boolVar("closeWhenOwnerLeave") && Integer.valueOf(userId).equals(room.intVar("owner"));
        boolean gameNotStarted = room.isGame && Integer.valueOf(0).equals(room.intVar("state"));
        if (room.users.isEmpty() || ownerLeft || gameNotStarted) {
            remove(room);
        }
    }

    /** Removes the room; each member left is told they left it. */
    private void remove(Room room) {
        rooms.remove(room.id);
        automatching.remove(room);
        if (room.countdown != null) {
            room.countdown.cancel(false);
        }
        for (int member : room.users) {
            sendExit(member, room, member);
        }
        room.users.clear();
    }

    private void sendExit(int to, Room room, int userId) {
        ISFSObject exit = new SFSObject();
        exit.putInt("room", room.id);
        exit.putInt("user", userId);
        server.session(to).send("userExitRoom", exit);
    }

    private synchronized void setRoomVars(Session session, ISFSObject request) {
        Room room = rooms.get(request.getInt("room"));
        if (room == null || !room.users.contains(session.getUserId())) {
            return;
        }
        ISFSArray vars = request.getSFSArray("vars");
        set(room, vars);
        boolean stateChanged = false;
        for (int i = 0; i < vars.size(); i++) {
            stateChanged |= "state".equals(vars.getSFSObject(i).getUtfString("n"));
        }
        if (room.boolVar("lobby") && stateChanged) {
            automatching.remove(room);
            if (Integer.valueOf(1).equals(room.intVar("state"))) {
                automatching.add(room);
                match(room.maxUsers);
            }
        }
        if (room.isGame && room.countdown == null && allReady(room)) {
            tick(room, 3);
        }
    }

    /** Sets the variables (wire form; a null value removes one) and tells every member. */
    private void set(Room room, ISFSArray vars) {
        for (int i = 0; i < vars.size(); i++) {
            ISFSObject v = vars.getSFSObject(i);
            if (v.isNull("v")) {
                room.vars.remove(v.getUtfString("n"));
            } else {
                room.vars.put(v.getUtfString("n"), v);
            }
        }
        ISFSObject update = new SFSObject();
        update.putInt("room", room.id);
        update.putSFSArray("vars", vars);
        for (int member : room.users) {
            server.session(member).send("roomVariablesUpdate", update);
        }
    }

    private static ISFSArray intVars(String name, int value) {
        ISFSObject v = new SFSObject();
        v.putUtfString("n", name);
        v.putInt("v", value);
        ISFSArray vars = new SFSArray();
        vars.addSFSObject(v);
        return vars;
    }

    /** Puts automatching lobbies of that size, oldest first, into a game room once their users fill it. */
    private void match(int size) {
        List<Room> lobbies = new ArrayList<>();
        int players = 0;
        for (Room lobby : automatching) {
            if (lobby.maxUsers == size && players + lobby.users.size() <= size) {
                lobbies.add(lobby);
                players += lobby.users.size();
            }
        }
        if (players < size) {
            return;
        }
        int id = nextId++;
        Room game = new Room(id, "Game#" + id, null, true, size);
        game.vars.put("state", intVars("state", 0).getSFSObject(0));
        game.vars.put("startingPlayer", intVars("startingPlayer", lobbies.get(0).intVar("owner")).getSFSObject(0));
        rooms.put(game.id, game);
        for (Room lobby : lobbies) {
            automatching.remove(lobby);
            set(lobby, intVars("state", 2));
            game.players.addAll(lobby.users);
        }
        for (int player : game.players) {
            join(server.session(player), game);
        }
    }

    private boolean allReady(Room game) {
        for (int player : game.players) {
            if (!game.boolVar("ready_" + player)) {
                return false;
            }
        }
        return Integer.valueOf(0).equals(game.intVar("state"));
    }

    private synchronized void tick(final Room game, final int counter) {
        if (rooms.get(game.id) != game) {
            return;
        }
        if (counter > 0) {
            set(game, intVars("readyCounter", counter));
            game.countdown = timer.schedule(() -> tick(game, counter - 1), countdownStepMs, TimeUnit.MILLISECONDS);
        } else {
            set(game, intVars("state", 1));
        }
    }
}
