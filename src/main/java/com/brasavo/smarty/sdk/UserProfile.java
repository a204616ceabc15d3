/*
 * Keeps one user's profile as a map of variables keyed by name, each a Data holding "name",
 * "value" and "access" entries, built from a SmartFox array. The typed getters read the "value"
 * entry of a cached variable. The typed setters put a new value on a Data made from the cached
 * variable and pass it to setVariable, which sends a set request through the task manager; the
 * server's reply then replaces the map entry and notifies update listeners. When built with
 * listenForUpdates, the profile also listens for profile update events for its owner and swaps in
 * the whole new map. toSFSProfile and toDataArray turn the map back into arrays.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.ErrorTask;
import com.brasavo.smarty.sdk.internal.tasks.Task;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultConverter;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

public class UserProfile {

    private User owner;
    /**
     * Keyed by each variable's "name" string; a server update replaces the whole map, not single
     * entries.
     */
    private Map<String, Data> profile;

    private Smarty smarty;
    /**
     * Set only when the constructor is asked to listen for updates; null otherwise.
     */
    private IEventListener smartFoxEventListener;

    /**
     * Listeners that onUpdate is called on after a confirmed set or a pushed profile update.
     */
    private Listeners<UpdateListener> updateListeners;

    // User profile variable names
    static final String VARIABLE_NAME_DISPLAY_NAME = "DisplayName";
    static final String VARIABLE_NAME_AVATAR = "Avatar";
    static final String VARIABLE_NAME_GENDER = "Gender";
    static final String VARIABLE_NAME_YEAR_OF_BIRTH = "YearOfBirth";
    static final String VARIABLE_NAME_CITY = "City";
    static final String VARIABLE_NAME_COUNTRY_CODE = "Country";
    static final String VARIABLE_NAME_EMAIL = "Email";
    static final String VARIABLE_NAME_FACEBOOK_ID = "FacebookId";

    /*package*/ static final String VARIABLE_KEY_NAME = "name";
    /*package*/ static final String VARIABLE_KEY_VALUE = "value";
    /*package*/ static final String VARIABLE_KEY_ACCESS = "access";

    // User profile gender user variable value domain
    public static final int VARIABLE_GENDER_MALE = 0;
    public static final int VARIABLE_GENDER_FEMALE = 1;
    public static final int VARIABLE_GENDER_OTHER = 2;

    // User profile avatar user variable domain
    private final static List<String> AVATARS_FOR_PLAYERS = Arrays.asList(
            "avatars/default_01.png",
            "avatars/default_02.png",
            "avatars/default_03.png",
            "avatars/default_04.png",
            "avatars/default_05.png",
            "avatars/default_06.png",
            "avatars/default_07.png",
            "avatars/default_08.png");
    private final static String AVATAR_FOR_AI_PLAYER = "avatars/default_ai.png";
    private final static String AVATAR_FOR_OFFLINE_USAGE = "avatars/default_none.png";

    private final static Logger logger = LoggerFactory.getLogger(UserProfile.class);

    /**
     * The listener is added to the shared SmartFox client inside the constructor, so an update
     * pushed after construction can replace the map.
     */
    UserProfile(User owner, ISFSArray sfsProfile, boolean listenForUpdates, Smarty smarty) {
        this.owner = owner;
        this.smarty = smarty;
        // A null array gives an empty map, so every variable lookup then returns null.
        this.profile = profileFromSFSProfile(sfsProfile);
        updateListeners = new Listeners(this);
        if (listenForUpdates) {
            smartFoxEventListener = createSmartFoxEventListener();
            smarty.getSmartFox().addEventListener("extensionResponse", smartFoxEventListener);
        }
    }

    static List<String> getAvatarsForPlayers() {
        return AVATARS_FOR_PLAYERS;
    }

    static String getAvatarForAIPlayer() {
        return AVATAR_FOR_AI_PLAYER;
    }

    static String getAvatarForOfflineUsage() {
        return AVATAR_FOR_OFFLINE_USAGE;
    }

    User getOwner() {
        return owner;
    }

    public String getDisplayName() {
        return getStringVariable(VARIABLE_NAME_DISPLAY_NAME);
    }

    public String getAvatar() {
        // Smarty avatars are all in a specific domain.
        return getStringVariable(VARIABLE_NAME_AVATAR);
    }

    public Integer getGender() {
        // See "VARIABLE_GENDER_*" integers for user variable value domain.
        return getIntVariable(VARIABLE_NAME_GENDER);
    }

    public Integer getYearOfBirth() {
        return getIntVariable(VARIABLE_NAME_YEAR_OF_BIRTH);
    }

    public String getCity() {
        return getStringVariable(VARIABLE_NAME_CITY);
    }

    public String getCountry() {
        // User country code
        // Use UserProfileCountryResourcesProvider.getCountryName to get a country name by country code.
        return getStringVariable(VARIABLE_NAME_COUNTRY_CODE);
    }

    public String getEmail() {
        return getStringVariable(VARIABLE_NAME_EMAIL);
    }

    String getFacebookId() {
        // Facebook user identifier isn't public. Use UserProfileAvatarResourcesProvider.getAvatarResource
        // to get the avatar of players with a Facebook connected account.
        return getStringVariable(VARIABLE_NAME_FACEBOOK_ID);
    }

    /**
     * Returns null for a name that is not in the profile.
     */
    private Data getVariable(String varname) {
        return profile.get(varname);
    }

    /**
     * Ends in one of three ways: a server request when the owner is the local user and the
     * variable passes validation, or an internal-error task in the other two cases, so callers
     * always get a PendingResult.
     */
    private PendingResult<Data> setVariable(Data var) {
        PendingResult<Data> result;
        // Only the local user's own profile may be changed.
        if (owner.isItMe()) {
            if (isProfileVariableValid(var)) {
                ISFSObject params = new SFSObject();
                params.putSFSObject("var", var.getSfsObject());
                Request request = new Request(REQUEST_NAME_SET_PROFILE_VARIABLE, params);
                RequestTask<Data> task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Data>() {
                    @Override
                    public Data convert(ISFSObject response) {
                        // The map is updated from the variable the server sends back, not from the
                        // one that was sent, and only after the reply arrives.
                        Data var = new Data(response.getSFSObject("var"));
                        profile.put(var.getString(VARIABLE_KEY_NAME), var);
                        notifyUpdate();
                        return var;
                    }
                });
                result = smarty.getTaskManager().runTask(task);
            } else {
                if(logger.isErrorEnabled()) {
                    // Sending variable isn't valid. Just print to log.
                    logger.error("Tried to set invalid variable. var: {}", var.getDump(true));
                }
                // Invalid input makes no request; the caller's result fails with an internal
                // error.
                Task<Data> task = new ErrorTask(Error.createInternalError(), smarty.getHandler());
                result = smarty.getTaskManager().runTask(task);
            }
        } else {
            // Client can't set other user variables.
            // Just return internal error and don't send request to server.
            Task<Data> task = new ErrorTask(Error.createInternalError(), smarty.getHandler());
            result = smarty.getTaskManager().runTask(task);
        }
        return result;
    }

    /**
     * A valid variable has a non-null String "name", some "value" entry, and a non-null Integer
     * "access"; the value's type is not checked.
     */
    private boolean isProfileVariableValid(Data var) {
        return (var != null) &&
                var.containsKey(VARIABLE_KEY_NAME) &&
                var.getElementType(VARIABLE_KEY_NAME) == Data.ELEMENT_TYPE_STRING &&
                var.getString(VARIABLE_KEY_NAME) != null &&
                var.containsKey(VARIABLE_KEY_VALUE) &&
                var.containsKey(VARIABLE_KEY_ACCESS) &&
                var.getElementType(VARIABLE_KEY_ACCESS) == Data.ELEMENT_TYPE_INT &&
                var.getInt(VARIABLE_KEY_ACCESS) != null;
    }

    boolean containsVariable(String name) {
        return profile.containsKey(name);
    }

    /**
     * getVariable returns null for an unknown name, so the name must be in the profile (see
     * containsVariable) before calling this or the other typed getters.
     */
    Boolean getBoolVariable(String name) {
        return getVariable(name).getBool(VARIABLE_KEY_VALUE);
    }

    /**
     * Writes the value on a Data made from the cached variable, so "name" and "access" go with it
     * to setVariable.
     */
    PendingResult<Boolean> setBoolVariable(String name, Boolean value) {
        PendingResult<Boolean> result;
        Data var = getVariable(name);
        if (var != null) {
            var = Data.createFromData(var);
            var.putBool(VARIABLE_KEY_VALUE, value);
            PendingResult<Data> setVariableResult = setVariable(var);
            // Maps the confirmed Data back to its Boolean value; a null result stays null.
            result = new PendingResultConverter<>(setVariableResult, new PendingResultConverter.Converter<Data, Boolean>() {
                @Override
                public Boolean convert(Data result) {
                    return result == null ? null : result.getBool(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            // Unknown names make no request and fail with "user_profile.variable.unknown", whose
            // details carry the name under "varname".
            ISFSObject errorDetails = new SFSObject();
            errorDetails.putUtfString("varname", name);
            Error error = new Error("user_profile.variable.unknown", errorDetails, "var");
            Task<Boolean> task = new ErrorTask<>(error, smarty.getHandler());
            result = smarty.getTaskManager().runTask(task);
        }
        return result;
    }

    Integer getIntVariable(String name) {
        return getVariable(name).getInt(VARIABLE_KEY_VALUE);
    }

    /**
     * Same flow as setBoolVariable, with the value stored and read back as an Integer.
     */
    PendingResult<Integer> setIntVariable(String name, Integer value) {
        PendingResult<Integer> result;
        Data var = getVariable(name);
        if (var != null) {
            var = Data.createFromData(var);
            var.putInt(VARIABLE_KEY_VALUE, value);
            PendingResult<Data> setVariableResult = setVariable(var);
            result = new PendingResultConverter<>(setVariableResult, new PendingResultConverter.Converter<Data, Integer>() {
                @Override
                public Integer convert(Data result) {
                    return result == null ? null : result.getInt(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject errorDetails = new SFSObject();
            errorDetails.putUtfString("varname", name);
            Error error = new Error("user_profile.variable.unknown", errorDetails, "var");
            Task<Integer> task = new ErrorTask<>(error, smarty.getHandler());
            result = smarty.getTaskManager().runTask(task);
        }
        return result;
    }

    String getStringVariable(String name) {
        return getVariable(name).getString(VARIABLE_KEY_VALUE);
    }

    /**
     * Same flow as setBoolVariable, with the value stored and read back as a String.
     */
    PendingResult<String> setStringVariable(String name, String value) {
        PendingResult<String> result;
        Data var = getVariable(name);
        if (var != null) {
            var = Data.createFromData(var);
            var.putString(VARIABLE_KEY_VALUE, value);
            PendingResult<Data> setVariableResult = setVariable(var);
            result = new PendingResultConverter<>(setVariableResult, new PendingResultConverter.Converter<Data, String>() {
                @Override
                public String convert(Data result) {
                    return result == null ? null : result.getString(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject errorDetails = new SFSObject();
            errorDetails.putUtfString("varname", name);
            Error error = new Error("user_profile.variable.unknown", errorDetails, "var");
            Task<String> task = new ErrorTask<>(error, smarty.getHandler());
            result = smarty.getTaskManager().runTask(task);
        }
        return result;
    }

    int getSize() {
        return profile.size();
    }

    /**
     * The inner listener is wrapped in SmartFoxSyncedEventListener with smarty's handler, and it
     * only passes on "extensionResponse" events.
     */
    private IEventListener createSmartFoxEventListener() {
        return new SmartFoxSyncedEventListener(smarty.getHandler(), new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException {
                if(baseEvent.getType().equals("extensionResponse")) {
                    onSmartFoxExtensionResponse(baseEvent);
                }
            }
        });
    }

    /**
     * Expects the event arguments to hold a String "cmd" and, for profile updates, an ISFSObject
     * "params" with "profile" and "userId".
     */
    private void onSmartFoxExtensionResponse(BaseEvent baseEvent) {
        String smartyCmd = (String) baseEvent.getArguments().get("cmd");
        if(smartyCmd.equals(EVENT_NAME_PROFILE_UPDATE)) {
            ISFSObject data = ((ISFSObject) (baseEvent.getArguments().get("params")));
            ISFSArray sfsProfile = data.getSFSArray("profile");
            Integer userId = data.getInt("userId");
            // Updates pushed for other users are ignored, so each UserProfile only reacts to its
            // own owner.
            if(owner.getId() == userId) {
                onProfileUpdate(sfsProfile);
            }
        }
    }

    /**
     * Variables that are missing from the new array are dropped from the profile.
     */
    void onProfileUpdate(ISFSArray sfsProfile) {
        profile = profileFromSFSProfile(sfsProfile);
        logger.debug("User profile update. user: {}, smarty: {}", getOwner(), smarty);
        notifyUpdate();
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.addListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.removeListener(listener);
    }

    public boolean containsUpdateListener(UpdateListener listener) {
        return updateListeners.containsListener(listener);
    }

    /**
     * Entries follow HashMap iteration order, which is not the order of the array the profile was
     * built from.
     */
    DataArray toDataArray() {
        DataArray dataArray = new DataArray();
        for(Map.Entry<String,Data> entry : profile.entrySet()) {
            dataArray.addData(entry.getValue());
        }
        return dataArray;
    }

    private void notifyUpdate() {
        updateListeners.notifyListeners(new Listeners.Notifier<UpdateListener>() {
            @Override
            public void notify(UpdateListener listener) {
                // Each listener is given this profile, so it can read the new values straight
                // away.
                listener.onUpdate(UserProfile.this);
            }
        });
    }

    public static interface UpdateListener {
        void onUpdate(UserProfile userProfile);
    }

    private Map<String, Data> profileFromSFSProfile(ISFSArray sfsProfile) {
        Map<String, Data> profile = new HashMap<>();
        if(sfsProfile != null) {
            // When two entries share a name, the later one wins: for entries with names "City",
            // "Email", "City", the map holds 2 variables and the second "City".
            for (int i = 0; i < sfsProfile.size(); i++) {
                Data var = new Data(sfsProfile.getSFSObject(i));
                profile.put(var.getString(VARIABLE_KEY_NAME), var);
            }
        }
        return profile;
    }

    /**
     * Serializes the cached Data objects back into a SmartFox array, in HashMap iteration order.
     */
    ISFSArray toSFSProfile() {
        ISFSArray sfsProfile = new SFSArray();
        for(Map.Entry<String,Data> entry : profile.entrySet()) {
            sfsProfile.addSFSObject(entry.getValue().getSfsObject());
        }
        return sfsProfile;
    }

    private static final String REQUEST_NAME_SET_PROFILE_VARIABLE = "user.profile.setProfileVariable";
    private static final String EVENT_NAME_PROFILE_UPDATE = "user.profile.update";
}
