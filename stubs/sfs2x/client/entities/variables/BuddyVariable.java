package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * Stand-in for the SmartFoxServer 2X Java client's BuddyVariable (the client API).
 */
public interface BuddyVariable {
    String getName();

    Object getValue();

    ISFSArray getSFSArrayValue();
}
