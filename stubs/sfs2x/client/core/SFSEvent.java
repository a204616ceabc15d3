/*
 * Names only the events listed here; the real SFSEvent declares many more, such as room-add and
 * public-message events.
 */
package sfs2x.client.core;

import java.util.Map;

/**
 * Stand-in for the SmartFoxServer 2X Java client's SFSEvent (the client API): the event type names
 * this project listens to.
 */
public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String ADMIN_MESSAGE = "adminMessage";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String USER_ENTER_ROOM = "userEnterRoom";
    public static final String USER_EXIT_ROOM = "userExitRoom";
    public static final String ROOM_VARIABLES_UPDATE = "roomVariablesUpdate";
    public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";
    public static final String BUDDY_LIST_INIT = "buddyListInit";
    public static final String BUDDY_ADD = "buddyAdd";
    public static final String BUDDY_REMOVE = "buddyRemove";
    public static final String BUDDY_BLOCK = "buddyBlock";
    public static final String BUDDY_ONLINE_STATE_CHANGE = "buddyOnlineStateChange";
    public static final String BUDDY_VARIABLES_UPDATE = "buddyVariablesUpdate";
    public static final String BUDDY_ERROR = "buddyError";
    public static final String INVITATION = "invitation";
    public static final String INVITATION_REPLY = "invitationReply";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
