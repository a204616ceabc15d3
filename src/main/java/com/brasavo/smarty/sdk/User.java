package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.requests.SetUserVariablesRequest;

/**
 * The class represents information about the user.
 */
public class User {

    /**
     * For logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(User.class);

    /**
     * Smarty instance
     */
    private Smarty smarty;

    /**
     * Reference to SFS {@link sfs2x.client.entities.User}.
     */
    private sfs2x.client.entities.User sfsUser;

    /**
     * {@link UserProfile} instance.
     */
    private UserProfile profile;

    /**
     * Constructs {@link User} instance.
     *
     * @param smarty          smarty instance.
     * @param sfsUser         sfs user instance.
     * @param sfsProfile      sfs profile data.
     */
    User(final Smarty smarty, final sfs2x.client.entities.User sfsUser, final ISFSArray sfsProfile) {
        this.smarty = smarty;
        this.sfsUser = sfsUser;
        // The profile is built once from sfsProfile here and keeps a reference back to this user.
        this.profile = new UserProfile(this, sfsProfile, true, smarty);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Two users are equal when their ids match; names are not compared.
        if (o instanceof User) {
            User other = (User)o;
            result = getId() == other.getId();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // From the id alone, as equals compares.
        return getId();
    }


    @Override
    public String toString() {
        // Locale.US keeps the id in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "{%s id: %d, name: %s}", this.getClass().getSimpleName(), getId(), getName());
    }


    /**
     * Returns the user id.
     */
    public int getId() {
        return sfsUser.getId();
    }

    /**
     * Returns the user name.
     */
    public String getName() {
        return sfsUser.getName();
    }

    /**
     * Returns if this is the user that logged in.
     *
     * @return True if it is the user that logged in.
     */
    public boolean isItMe() {
        return sfsUser.isItMe();
    }

    /**
     * Returns the user profile.
     */
    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Returns a {@link UserVariable} with the provided name for this user.
     */
    public UserVariable getUserVariable(final String name) {
        // Returns null when the user has no variable by that name, not an empty wrapper.
        sfs2x.client.entities.variables.UserVariable sfsUserVariable = sfsUser.getVariable(name);
        return sfsUserVariable == null ? null : new UserVariable(sfsUserVariable);
    }

    /**
     * Returns the list of {@link UserVariable}s.
     */
    public List<UserVariable> getUserVariables() {
        List<sfs2x.client.entities.variables.UserVariable> sfsUserVariables = sfsUser.getVariables();
        // A new list of wrappers is built on every call; changing it does not alter the user's
        // variables.
        List<UserVariable> userVariables = new ArrayList<>(sfsUserVariables.size());
        for (sfs2x.client.entities.variables.UserVariable uv : sfsUserVariables) {
            userVariables.add(new UserVariable(uv));
        }
        return userVariables;
    }

    /**
     * Sets the collection of {@link UserVariable}s.
     *
     * @param userVariables collection of {@link UserVariable}s.
     */
    public void setUserVariables(final Collection<UserVariable> userVariables) {
        logger.debug("Set user variables. user: {}, userVariables: {}, smarty: {}", this, userVariables, smarty);
        // A null collection throws here; an empty one still sends a request that carries no
        // variables.
        List<sfs2x.client.entities.variables.UserVariable> sfsUserVariables = new ArrayList<sfs2x.client.entities.variables.UserVariable>(userVariables.size());
        for (UserVariable userVariable : userVariables) {
            sfsUserVariables.add(userVariable.getSfsUserVariable());
        }
        // Only sends the request; this method does not change the variables held locally on the
        // SFS user.
        smarty.getSmartFox().send(new SetUserVariablesRequest(sfsUserVariables));
    }

    /**
     * Returns internal sfs user.
     */
    sfs2x.client.entities.User getSfsUser() {
        // Package-private so code in this package can reach the SFS user directly.
        return sfsUser;
    }
}
