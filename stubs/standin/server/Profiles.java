package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in game server: answers "user.profile.setProfileVariable" {var {name, value}}
 * for the user's own profile (kept by {@link Accounts}). It checks the value, stores it under the
 * variable's access and answers {var}; errors name the field "var" (the variable) or "value".
 * After a change it pushes "user.profile.update" {userId, profile} to the user and to those who
 * share a room with them, and the new {@code $profile} buddy variable to the user and to those who
 * have them as a buddy.
 */
public class Profiles {
    static final int DISPLAY_NAME_MAX_LENGTH = 20;
    private static final List<String> INT_VARIABLES = Arrays.asList("Gender", "YearOfBirth");
    private static final List<Integer> GENDERS = Arrays.asList(0, 1, 2);

    private final StandInServer server;

    Profiles(StandInServer server) {
        this.server = server;
        server.onCommand("user.profile.setProfileVariable", this::setProfileVariable);
    }

    private ISFSObject setProfileVariable(Session session, ISFSObject params) throws RequestError {
        Accounts accounts = server.part(Accounts.class);
        Accounts.Account account = accounts.find(session.getUserId());
        ISFSObject var = params.getSFSObject("var");
        String name = var == null ? null : var.getUtfString("name");
        ISFSObject stored = account.profile.get(name);
        if (stored == null) {
            ISFSObject errorParams = new SFSObject();
            errorParams.putUtfString("varname", String.valueOf(name));
            throw new RequestError("user_profile.variable.unknown", errorParams, "var");
        }
        SFSDataWrapper value = var.get("value");
        boolean isNull = value == null || value.getTypeId() == SFSDataType.NULL;
        SFSDataType type = INT_VARIABLES.contains(name) ? SFSDataType.INT : SFSDataType.UTF_STRING;
        if (!isNull && value.getTypeId() != type) {
            throw new RequestError("user_profile.variable.invalid_type", "value");
        }
        String text = isNull || type != SFSDataType.UTF_STRING ? null : (String) value.getObject();
        if (name.equals("DisplayName")) {
            if (text == null || text.trim().isEmpty()) {
                throw new RequestError("validation.empty_value_not_allowed", "value");
            } else if (text.length() > DISPLAY_NAME_MAX_LENGTH) {
                ISFSObject errorParams = new SFSObject();
                errorParams.putInt("min", 1);
                errorParams.putInt("max", DISPLAY_NAME_MAX_LENGTH);
                throw new RequestError("validation.value_has_wrong_length", errorParams, "value");
            }
        } else if (name.equals("Email") && text != null && !text.isEmpty()) {
            if (!text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new RequestError("validation.invalid_email_format", "value");
            } else if (usedByAnother(accounts, account, name, text)) {
                throw new RequestError("user_profile.email.already_in_use", "value");
            }
        } else if (name.equals("Gender") && !isNull && !GENDERS.contains((Integer) value.getObject())) {
            throw new RequestError("validation.value_out_of_set", "value");
        } else if (name.equals("FacebookId") && text != null && usedByAnother(accounts, account, name, text)) {
            throw new RequestError("user_profile.facebook.account_already_connected", "value");
        }
        stored.put("value", isNull ? new SFSDataWrapper(SFSDataType.NULL, null) : value);
        ISFSObject update = update(account);
        server.sendExtension(session, "user.profile.update", update);
        for (int roommate : server.part(Rooms.class).roommates(account.id)) {
            server.sendExtension(server.session(roommate), "user.profile.update", update);
        }
        // Buddies read the profile from the $profile buddy variable.
        server.part(BuddyLists.class).profileChanged(account.id);
        ISFSObject reply = new SFSObject();
        reply.putSFSObject("var", stored);
        return reply;
    }

    /** Another account has this (string) value in that variable; case does not count. */
    private static boolean usedByAnother(Accounts accounts, Accounts.Account account, String name, String text) {
        for (Accounts.Account other : accounts.all()) {
            String otherValue = other.profile.get(name).getUtfString("value");
            if (other != account && text.equalsIgnoreCase(otherValue)) {
                return true;
            }
        }
        return false;
    }

    private static ISFSObject update(Accounts.Account account) {
        ISFSObject update = new SFSObject();
        update.putInt("userId", account.id);
        update.putSFSArray("profile", account.profileArray());
        return update;
    }
}
