package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in game server: answers "user.findUser" {pattern, page (from 0), pageSize}
 * with one page of the users whose user name or display name contains the pattern (case
 * ignored), in order of registration: {total, page, pageSize, content: [UserInfo]}, a UserInfo
 * being {id, name, profile, online, state}.
 */
public class UserSearch {
    static final int PATTERN_MIN_LENGTH = 3;

    private final StandInServer server;

    UserSearch(StandInServer server) {
        this.server = server;
        server.onCommand("user.findUser", this::findUser);
    }

    private ISFSObject findUser(Session session, ISFSObject params) throws RequestError {
        String pattern = params.getUtfString("pattern");
        int page = params.getInt("page");
        int pageSize = params.getInt("pageSize");
        if (pattern == null || pattern.length() < PATTERN_MIN_LENGTH) {
            ISFSObject errorParams = new SFSObject();
            errorParams.putInt("min", PATTERN_MIN_LENGTH);
            throw new RequestError("validation.value_too_short", errorParams, "pattern");
        }
        pattern = pattern.toLowerCase(Locale.ROOT);
        List<Accounts.Account> found = new ArrayList<>();
        for (Accounts.Account account : server.part(Accounts.class).all()) {
            String displayName = account.profile.get("DisplayName").getUtfString("value");
            if (account.name.toLowerCase(Locale.ROOT).contains(pattern)
                    || displayName != null && displayName.toLowerCase(Locale.ROOT).contains(pattern)) {
                found.add(account);
            }
        }
        found.sort(Comparator.comparingInt(account -> account.id));
        ISFSArray content = new SFSArray();
        for (int i = page * pageSize; i < found.size() && i < (page + 1) * pageSize; i++) {
            content.addSFSObject(Leaderboards.userInfo(server, found.get(i).id));
        }
        ISFSObject reply = new SFSObject();
        reply.putInt("total", found.size());
        reply.putInt("page", page);
        reply.putInt("pageSize", pageSize);
        reply.putSFSArray("content", content);
        return reply;
    }
}
