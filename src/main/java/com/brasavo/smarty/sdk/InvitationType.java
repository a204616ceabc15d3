package com.brasavo.smarty.sdk;

/**
 * The name (toString) is the invitation's "$type" param.
 */
enum InvitationType {
    LOBBY
}
