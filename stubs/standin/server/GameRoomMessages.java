package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of the stand-in game server: messages between the players of a game room. Relays
 * "game.room.msg" {room, msg, recs} from a member of the room as "game.room.msg" {room, sender,
 * msg} to each recipient that is in the room (with no recs, to every other member). The keep-alive
 * "game.room.pong" is taken by {@link Rooms}.
 */
public class GameRoomMessages {
    private static final Logger logger = LoggerFactory.getLogger(GameRoomMessages.class);

    private final StandInServer server;

    GameRoomMessages(StandInServer server) {
        this.server = server;
        server.onCommand("game.room.msg", this::relay);
    }

    private ISFSObject relay(Session session, ISFSObject params) {
        int sender = session.getUserId();
        Rooms rooms = server.part(Rooms.class);
        List<Integer> recipients = new ArrayList<>();
        synchronized (rooms) {
            Rooms.Room room = rooms.room(params.getInt("room"));
            if (room == null || !room.users.contains(sender)) {
                logger.warn("Message from a user not in the room, dropped. session: {}, room: {}", session, params.getInt("room"));
                return null;
            }
            Collection<Integer> recs = params.containsKey("recs") ? params.getIntArray("recs") : room.users;
            for (Integer id : recs) {
                if (room.users.contains(id) && (params.containsKey("recs") || id != sender)) {
                    recipients.add(id);
                }
            }
        }
        ISFSObject message = new SFSObject();
        message.putInt("room", params.getInt("room"));
        message.putInt("sender", sender);
        message.putSFSObject("msg", params.getSFSObject("msg"));
        for (Integer id : recipients) {
            Session recipient = server.session(id);
            if (recipient != null) {
                server.sendExtension(recipient, "game.room.msg", message);
            }
        }
        return null;
    }
}
