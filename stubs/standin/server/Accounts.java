package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in game server: the zone's accounts and their profiles. Answers "login"
 * (registration when the user name is empty), "pong", "user.account.changePassword" and
 * "user.account.changeUserName".
 */
public class Accounts {
    /** loginError codes as the client reads them. */
    static final short ERROR_API_OBSOLETE = 0;
    static final short ERROR_BAD_ZONE = 1;
    static final short ERROR_UNKNOWN_NAME = 2;
    static final short ERROR_WRONG_PASSWORD = 3;
    static final short ERROR_ALREADY_LOGGED_IN = 6;

    static final String[] PROFILE_VARIABLES = {"DisplayName", "Avatar", "Gender", "YearOfBirth", "City", "Country", "Email", "FacebookId"};

    /** One account. {@code profile} holds a variable object {name, value, access} per name. */
    public static class Account {
        public final int id;
        public volatile String name;
        volatile String passwordHash;
        public final Map<String, ISFSObject> profile = new LinkedHashMap<>();

        Account(int id, String name, String passwordHash) {
            this.id = id;
            this.name = name;
            this.passwordHash = passwordHash;
        }

        /** The profile as the client reads it: all eight variables. */
        public ISFSArray profileArray() {
            ISFSArray array = new SFSArray();
            for (ISFSObject variable : profile.values()) {
                array.addSFSObject(variable);
            }
            return array;
        }
    }

    private final StandInServer server;
    private final Map<Integer, Account> byId = new ConcurrentHashMap<>();
    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private int nextId = 1;

    Accounts(StandInServer server) {
        this.server = server;
        server.onRequest("login", this::login);
        server.onCommand("pong", (session, params) -> {
            session.lastPong = System.currentTimeMillis();
            return null;
        });
        server.onCommand("user.account.changePassword", this::changePassword);
        server.onCommand("user.account.changeUserName", this::changeUserName);
    }

    public Account find(int id) {
        return byId.get(id);
    }

    public Account find(String name) {
        return byName.get(name.toLowerCase());
    }

    public Collection<Account> all() {
        return byId.values();
    }

    private void login(Session session, ISFSObject request) {
        ISFSObject params = request.getSFSObject("params");
        String userName = request.getUtfString("userName");
        String password = request.getUtfString("password");
        Integer protocolVersion = params.getInt("protocolVersion");
        Account account;
        if (session.isLoggedIn()) {
            loginError(session, ERROR_ALREADY_LOGGED_IN, "Already logged in");
            return;
        } else if (!server.getZone().equals(request.getUtfString("zoneName"))) {
            loginError(session, ERROR_BAD_ZONE, "Unknown zone");
            return;
        } else if (protocolVersion == null || protocolVersion < 3) {
            loginError(session, ERROR_API_OBSOLETE, "Protocol version obsolete");
            return;
        } else if (userName.isEmpty()) {
            String passwordHash = params.getUtfString("passwordHash");
            if (passwordHash == null || passwordHash.isEmpty()) {
                loginError(session, ERROR_WRONG_PASSWORD, "No password");
                return;
            }
            account = register(passwordHash, params.getUtfString("countryCode"));
        } else {
            account = find(userName);
            if (account == null) {
                loginError(session, ERROR_UNKNOWN_NAME, "Unknown user name");
                return;
            } else if (!account.passwordHash.equals(password)) {
                loginError(session, ERROR_WRONG_PASSWORD, "Wrong password");
                return;
            } else if (server.session(account.id) != null) {
                loginError(session, ERROR_ALREADY_LOGGED_IN, "Already logged in elsewhere");
                return;
            }
        }
        ISFSObject data = new SFSObject();
        data.putSFSArray("profile", account.profileArray());
        server.login(session, account.id, account.name, data);
    }

    private void loginError(Session session, short code, String message) {
        ISFSObject error = new SFSObject();
        error.putShort("errorCode", code);
        error.putUtfString("errorMessage", message);
        session.send("loginError", error);
    }

    private Account register(String passwordHash, String countryCode) {
        int id = nextId++;
        String name = "Player" + id;
        for (int n = 1; find(name) != null; n++) {
            name = "Player" + id + "_" + n;
        }
        Account account = new Account(id, name, passwordHash);
        for (String variable : PROFILE_VARIABLES) {
            ISFSObject var = new SFSObject();
            var.putUtfString("name", variable);
            var.putNull("value");
            var.putInt("access", variable.equals("Email") || variable.equals("FacebookId") ? 1 : 0);
            account.profile.put(variable, var);
        }
        account.profile.get("DisplayName").putUtfString("value", name);
        account.profile.get("Avatar").putUtfString("value", "avatars/default_01.png");
        if (countryCode != null && !countryCode.isEmpty()) {
            account.profile.get("Country").putUtfString("value", countryCode);
        }
        byId.put(id, account);
        byName.put(name.toLowerCase(), account);
        return account;
    }

    private ISFSObject changePassword(Session session, ISFSObject params) throws RequestError {
        Account account = byId.get(session.getUserId());
        String newPassword = params.getUtfString("newPassword");
        if (!account.passwordHash.equals(params.getUtfString("oldPassword"))) {
            throw new RequestError("auth.old_password_is_invalid", "oldPassword");
        } else if (newPassword == null || newPassword.isEmpty()) {
            throw new RequestError("validation.empty_value_not_allowed", "newPassword");
        }
        account.passwordHash = newPassword;
        return new SFSObject();
    }

    private ISFSObject changeUserName(Session session, ISFSObject params) throws RequestError {
        Account account = byId.get(session.getUserId());
        String newUserName = params.getUtfString("newUserName");
        if (!account.passwordHash.equals(params.getUtfString("password"))) {
            throw new RequestError("auth.wrong_password_for_user", "password");
        } else if (newUserName == null || !newUserName.matches("[A-Za-z0-9_.-]{3,20}")) {
            throw new RequestError("user.name.invalid_format", "newUserName");
        }
        Account other = find(newUserName);
        if (other != null && other != account) {
            throw new RequestError("user.name.already_taken", "newUserName");
        }
        byName.remove(account.name.toLowerCase());
        account.name = newUserName;
        byName.put(newUserName.toLowerCase(), account);
        session.userName = newUserName;
        ISFSObject reply = new SFSObject();
        reply.putUtfString("newUserName", newUserName);
        return reply;
    }
}
