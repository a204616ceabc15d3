/*
 * Wraps either a SmartFox buddy entity or, when that entity is null, the current user, and reads
 * each property from the entity or from SmartFox's "my" buddy values. The profile is parsed from
 * the "$profile" buddy variable at construction and refreshed in place when that variable changes.
 * The setters do not change local state; they send SmartFox requests. The onSmartFox methods are
 * the entry points for server events, and each fans out to one of the three listener lists.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.GoOnlineRequest;
import sfs2x.client.requests.buddylist.SetBuddyVariablesRequest;

/**
 * Package-private class whose identity is its name: equals and hashCode both use getName, so
 * wrappers built separately for the same user are interchangeable in collections.
 */
class Buddy {
    
    private static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    public interface OnlineStateListener {
        void onBuddyOnlineStateChanged(Buddy buddy);
    }

    public interface BlockStateListener {
        void onBuddyBlockStateChanged(Buddy buddy);
    }

    public interface DataUpdateListener {
        void onBuddyDataUpdate(Buddy buddy);
    }

    private static final String VARIABLE_NAME_PROFILE = "$profile";

    /**
     * Null means this object represents the current user; isItMe and every accessor branch on
     * that.
     */
    private sfs2x.client.entities.Buddy sfsBuddy;
    private UserProfile profile;
    private Smarty smarty;

    private Listeners<OnlineStateListener> onlineStateListeners;
    private Listeners<BlockStateListener> blockStateListeners;
    private Listeners<DataUpdateListener> dataUpdateListeners;

    /**
     * The "$profile" variable must exist for the buddy, or for the current user when the entity is
     * null, because its value is read without a check.
     */
    Buddy(
            sfs2x.client.entities.Buddy sfsBuddy,
            Smarty smarty) {
        this.sfsBuddy = sfsBuddy;
        this.smarty = smarty;

        onlineStateListeners = new Listeners<>(this);
        blockStateListeners = new Listeners<>(this);
        dataUpdateListeners = new Listeners<>(this);

        ISFSArray sfsProfile;

        if(isItMe()) {
            sfsProfile = smarty.getSmartFox().getBuddyManager().
                    getMyVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
        } else {
            sfsProfile = sfsBuddy.getVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
        }

        profile = new UserProfile(null, sfsProfile, false, smarty);
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof Buddy) {
            Buddy b = (Buddy) o;

            // Comparing names rather than ids keeps equality consistent with hashCode below.
            equals = getName().equals(b.getName());
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Lists the buddy variables as name-to-string pairs, taken from the current user's variables
     * when this object is the current user.
     */
    @Override
    public String toString() {
        List<BuddyVariable> vars;

        if(isItMe()) {
            vars = smarty.getSmartFox().getBuddyManager().getMyVariables();
        } else {
            vars = sfsBuddy.getVariables();
        }

        Map<String, String> variables = new HashMap<>();

        for(BuddyVariable var : vars) {
            variables.put(var.getName(), var.getValue().toString());
        }

        return String.format(
                Locale.US,
                "{%s id: %d, name: %s, online: %s, state: %s, isItMe: %s, vars: %s}",
                getClass().getSimpleName(),
                getId(),
                getName(),
                Boolean.toString(isOnline()),
                getState(),
                Boolean.toString(isItMe()),
                variables);
    }

    public int getId() {
        return isItMe() ? smarty.getMySelf().getId() : sfsBuddy.getId();
    }

    public String getName() {
        return isItMe() ? smarty.getMySelf().getName() : sfsBuddy.getName();
    }

    public UserProfile getProfile() {
        return profile;
    }

    public boolean isItMe() {
        return sfsBuddy == null;
    }

    public boolean isOnline() {
        // For the current user the online flag comes from the SmartFox buddy manager rather than
        // from an entity.
        return isItMe() ? smarty.getSmartFox().getBuddyManager().getMyOnlineState() : sfsBuddy.isOnline();
    }

    /**
     * Only the current user's online state can be changed; calling this on another buddy throws,
     * and otherwise a GoOnlineRequest is sent and the new state arrives later through server
     * events.
     */
    void setOnline(boolean online) {
        if(!isItMe()) {
            throw new RuntimeException("Failed to set online state. Online state can" +
                    " only be set for current user.");
        }

        smarty.getSmartFox().send(new GoOnlineRequest(online));
    }

    public UserState getState() {
        String sfsState;

        if(isItMe()) {
            sfsState = smarty.getSmartFox().getBuddyManager().getMyState();
        } else {
            sfsState = sfsBuddy.getState();
        }

        return UserState.fromSfsState(sfsState);
    }

    /**
     * The state is published as a buddy variable, so other clients see it through their own
     * variable updates. A null state sends nothing and is logged as an error.
     */
    void setState(UserState state) {
        logger.debug("Set state. state: {}, buddy: {}", state, this);

        if (state != null) {
            List<BuddyVariable> buddyVariables = new ArrayList<>();

            BuddyVariable bv = new SFSBuddyVariable("$__BV_STATE__", state.getName());

            buddyVariables.add(bv);

            smarty.
                    getSmartFox().
                    send(
                            new SetBuddyVariablesRequest(buddyVariables)
                    );
        } else {
            logger.error("Failed to set state. state: {}, buddy: {}", state, this);
        }

    }

    public boolean isBlocked() {
        // The current user is never reported as blocked, so in the fragment it falls on the NORMAL
        // side of the filter.
        return isItMe() ? false : sfsBuddy.isBlocked();
    }

    /**
     * Blocking oneself is logged and ignored instead of throwing, unlike setOnline.
     */
    void setBlocked(boolean blocked) {
        if(isItMe()) {
            logger.warn("Can't block myself.");
            return;
        }

        smarty.getSmartFox().send(new BlockBuddyRequest(getName(), blocked));
    }

    /**
     * Returns null for the current user.
     */
    sfs2x.client.entities.Buddy getSfsBuddy() {
        return sfsBuddy;
    }

    public boolean containsOnlineStateListener(OnlineStateListener listener) {
        return onlineStateListeners.containsListener(listener);
    }

    public void addOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.addListener(listener);
    }

    public void removeOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.removeListener(listener);
    }

    private void notifyOnlineStateChanged() {
        logger.debug("Notify buddy online state change. buddy: {}", this);

        onlineStateListeners.notifyListeners(new Listeners.Notifier<OnlineStateListener>() {
            @Override
            public void notify(OnlineStateListener listener) {
                listener.onBuddyOnlineStateChanged(Buddy.this);
            }
        });
    }

    public boolean containsBlockStateListener(BlockStateListener listener) {
        return blockStateListeners.containsListener(listener);
    }

    public void addBlockStateListener(BlockStateListener listener) {
        blockStateListeners.addListener(listener);
    }

    public void removeBlockStateListener(BlockStateListener listener) {
        blockStateListeners.removeListener(listener);
    }

    private void notifyBlockStateChanged() {
        logger.debug("Notify block state changed. buddy: {}", this);

        blockStateListeners.notifyListeners(new Listeners.Notifier<BlockStateListener>() {
            @Override
            public void notify(BlockStateListener listener) {
                listener.onBuddyBlockStateChanged(Buddy.this);
            }
        });
    }

    public void addDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.addListener(listener);
    }

    public void removeDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.removeListener(listener);
    }

    public boolean containsDataUpdateListener(DataUpdateListener listener) {
        return dataUpdateListeners.containsListener(listener);
    }

    /**
     * changedVars is used only for logging; listeners receive just the buddy and must re-read what
     * they need.
     */
    private void notifyDataUpdate(List<String> changedVars) {
        logger.debug("Buddy variables update. buddy: {}, changedVars: {}", this, changedVars);

        dataUpdateListeners.notifyListeners(new Listeners.Notifier<DataUpdateListener>() {
            @Override
            public void notify(DataUpdateListener listener) {
                listener.onBuddyDataUpdate(Buddy.this);
            }
        });
    }

    void onSmartFoxBuddyOnlineStateChange() {
        notifyOnlineStateChanged();
    }

    void onSmartFoxBuddyBlock() {
        notifyBlockStateChanged();
    }

    /**
     * The profile is reparsed only when "$profile" is among the changed variables, and the
     * existing UserProfile is updated so holders of getProfile see the change. Listeners are
     * notified for any changed variable, including state.
     */
    void onSmartFoxBuddyVariablesUpdate(List<String> changedVars) {
        if(changedVars.contains(VARIABLE_NAME_PROFILE)) {
            ISFSArray sfsProfile;

            if(isItMe()) {
                sfsProfile = smarty.getSmartFox().getBuddyManager().
                        getMyVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
            } else {
                sfsProfile = sfsBuddy.getVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
            }

            profile.onProfileUpdate(sfsProfile);
        }

        notifyDataUpdate(changedVars);
    }
}
