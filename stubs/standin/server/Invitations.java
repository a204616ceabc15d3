package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in game server: SmartFox invitations. "inviteUsers" {users: [ids], seconds,
 * params} gives each logged-in invitee an "invitation" event with a server-unique id;
 * "invitationReply" {id, reply, params} from the invitee gives the inviter "invitationReply"
 * {invitee, reply, data}; an invitation not answered within its seconds gives the inviter
 * reply -1 without data. Whichever comes first, the answer or the time-out, ends the invitation.
 */
public class Invitations {
    private static final Logger logger = LoggerFactory.getLogger(Invitations.class);

    private static class Pending {
        final int inviterId;
        final int inviteeId;
        final String inviteeName;

        Pending(int inviterId, int inviteeId, String inviteeName) {
            this.inviterId = inviterId;
            this.inviteeId = inviteeId;
            this.inviteeName = inviteeName;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "StandInServer-invitations");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;

    Invitations(StandInServer server) {
        this.server = server;
        server.onRequest("inviteUsers", this::invite);
        server.onRequest("invitationReply", this::reply);
    }

    private void invite(Session inviter, ISFSObject request) {
        Collection<Integer> users = request.getIntArray("users");
        int seconds = request.getInt("seconds");
        for (Integer inviteeId : users) {
            Session invitee = server.session(inviteeId);
            if (invitee == null) {
                logger.debug("Invitee not logged in, not invited. inviteeId: {}", inviteeId);
                continue;
            }
            final int id = nextId++;
            pending.put(id, new Pending(inviter.getUserId(), inviteeId, invitee.getUserName()));
            ISFSObject invitation = new SFSObject();
            invitation.putInt("id", id);
            invitation.putSFSObject("inviter", StandInServer.user(inviter.getUserId(), inviter.getUserName()));
            invitation.putInt("seconds", seconds);
            invitation.putSFSObject("params", request.getSFSObject("params"));
            ISFSObject event = new SFSObject();
            event.putSFSObject("invitation", invitation);
            invitee.send("invitation", event);
            timer.schedule(() -> answer(id, -1, null), seconds, TimeUnit.SECONDS);
        }
    }

    private void reply(Session session, ISFSObject request) {
        int id = request.getInt("id");
        Pending invitation = pending.get(id);
        if (invitation == null || invitation.inviteeId != session.getUserId()) {
            logger.warn("Reply to an unknown or ended invitation, ignored. id: {}, session: {}", id, session);
            return;
        }
        answer(id, request.getInt("reply"), request.getSFSObject("params"));
    }

    /** Ends the invitation once: the first answer (or time-out) goes to the inviter, later ones are dropped. */
    private void answer(int id, int reply, ISFSObject data) {
        Pending invitation = pending.remove(id);
        if (invitation == null) {
            return;
        }
        Session inviter = server.session(invitation.inviterId);
        if (inviter == null) {
            return;
        }
        ISFSObject event = new SFSObject();
        event.putSFSObject("invitee", StandInServer.user(invitation.inviteeId, invitation.inviteeName));
        event.putInt("reply", reply);
        if (data != null) {
            event.putSFSObject("data", data);
        }
        inviter.send("invitationReply", event);
    }
}
