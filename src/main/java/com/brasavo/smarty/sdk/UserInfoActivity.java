/*
 * Shows one user's profile as a list screen, followed by play, buddy and block buttons. A caller
 * builds the launching intent from a Buddy or a UserInfo. The profile array is flattened into a
 * list of maps so it can travel as a Serializable extra, and onCreate rebuilds it into a
 * UserProfile before building the list rows. The connection, authentication and buddy listeners
 * registered in onCreate only ask the adapter to redraw, so the button rows' enabled checks and
 * labels are read again from live SDK state. onDestroy unregisters those listeners.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarWithStatusItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.Button2ItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.TextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smarty SDK default "buddy info" activity.
 * <p>
 * <b>Usage</b><br>
 * Internal activity, use {@link #intentForDefaultAction} to create the intent
 * that starts it.
 * <p>
 * <b>Required intent extras:</b>
 * <ul>
 * <li><b>userId</b> : int, user's id</li>
 * <li><b>userName</b> : String, user's name</li>
 * <li><b>userProfile</b> : Serializable, user's profile</li>
 * <li><b>userIsOnline</b> : boolean, is user currently online</li>
 * <li><b>userState</b> : UserState, user's state</li>
 * </ul>
 * <p>
 * <b>Layouts</b><br>
 * Use {@code smarty_activity_user_info} layout to customize view
 * layout.
 * <p>
 * <b>UI elements</b>
 * <table border="1" padding="3">
 * <tr>
 * <th>Id</th>
 * <th>Type</th>
 * <th>Required</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>smarty__activity_user_info__list</td>
 * <td>ListView</td>
 * <td>True</td>
 * <td>Profile information list.</td>
 * </tr>
 * </table>
 */
public class UserInfoActivity extends AppCompatActivity {

    // extras
    public static final String EXTRA_ID = "userId";
    public static final String EXTRA_NAME = "userName";
    public static final String EXTRA_PROFILE = "userProfile";
    public static final String EXTRA_ONLINE = "userIsOnline";
    public static final String EXTRA_STATE = "userState";

    private static final Logger logger = LoggerFactory.getLogger(UserInfoActivity.class);

    /**
     * Decides whether onCreate and onDestroy should do their work or skip it.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private Smarty smarty;
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private BuddyManager.BuddyListener buddyListener;
    private ResourcesProvider resourcesProvider;
    /**
     * These values are copied from the intent extras once, in onCreate, and no listener updates
     * them afterwards.
     */
    private int userId;
    private String userName;
    private UserProfile userProfile;
    private boolean userIsOnline;
    private UserState userState;
    private ListView listView;
    /**
     * Every listener callback calls notifyDataSetChanged on this adapter, so it must exist before
     * the listeners are registered.
     */
    private PreferencesArrayAdapter listAdapter;

    /**
     * Puts all five extras that onCreate reads back. The profile is turned into SFS form and then
     * into a list of hash maps, so it can be passed as a Serializable. The state is also passed as
     * a Serializable and cast back to UserState in onCreate.
     */
    public static Intent intentForDefaultAction(Context packageContext, Buddy buddy) {
        Intent i = new Intent(packageContext, UserInfoActivity.class);
        i.putExtra(EXTRA_ID, buddy.getId());
        i.putExtra(EXTRA_NAME, buddy.getName());
        i.putExtra(EXTRA_PROFILE, (Serializable) serializeProfile(buddy.getProfile().toSFSProfile()));
        i.putExtra(EXTRA_ONLINE, buddy.isOnline());
        i.putExtra(EXTRA_STATE, buddy.getState());
        return i;
    }

    /**
     * Puts the same extras as the Buddy overload. A UserInfo whose state was missing from the
     * server data puts a null state, and onCreate reads that back as null.
     */
    public static Intent intentForDefaultAction(Context packageContext, UserInfo userInfo) {
        Intent i = new Intent(packageContext, UserInfoActivity.class);
        i.putExtra(EXTRA_ID, userInfo.getId());
        i.putExtra(EXTRA_NAME, userInfo.getName());
        i.putExtra(EXTRA_PROFILE, (Serializable) serializeProfile(userInfo.getProfile().toSFSProfile()));
        i.putExtra(EXTRA_ONLINE, userInfo.isOnline());
        i.putExtra(EXTRA_STATE, userInfo.getState());
        return i;
    }

    /**
     * Turns each profile entry into a map with the keys name, access and value. A value is stored
     * only for bool, int or string element types, so an entry of any other type gets no value key,
     * and deserializeProfile then writes no value for it. For example, an entry named city with
     * access 1 and the string value x becomes {name=city, access=1, value=x}.
     */
    private static List<Map<String, Object>> serializeProfile(ISFSArray profile) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < profile.size(); i++) {
            Data variable = new Data(profile.getSFSObject(i));
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", variable.getString(UserProfile.VARIABLE_KEY_NAME));
            m.put("access", variable.getInt(UserProfile.VARIABLE_KEY_ACCESS));

            if (variable.getElementType(UserProfile.VARIABLE_KEY_VALUE) == Data.ELEMENT_TYPE_BOOL) {
                m.put("value", variable.getBool(UserProfile.VARIABLE_KEY_VALUE));
            } else if (variable.getElementType(UserProfile.VARIABLE_KEY_VALUE) == Data.ELEMENT_TYPE_INT) {
                m.put("value", variable.getInt(UserProfile.VARIABLE_KEY_VALUE));
            } else if (variable.getElementType(UserProfile.VARIABLE_KEY_VALUE) == Data.ELEMENT_TYPE_STRING) {
                m.put("value", variable.getString(UserProfile.VARIABLE_KEY_VALUE));
            }

            result.add(m);
        }

        return result;
    }

    /**
     * Reverses serializeProfile. It builds one SFS object per map, in list order, and picks the
     * put method by the runtime Java type of the value. An empty list yields an empty array. The
     * list must not be null, because iterating over null throws NullPointerException, so the
     * launching intent must carry the profile extra.
     */
    private static ISFSArray deserializeProfile(List<Map<String, Object>> profile) {

        ISFSArray sfsProfile = new SFSArray();

        for (Map<String, Object> item : profile) {
            Data data = new Data();
            data.putString(UserProfile.VARIABLE_KEY_NAME, (String) item.get("name"));
            data.putInt(UserProfile.VARIABLE_KEY_ACCESS, (Integer) item.get("access"));

            Object value = item.get("value");
            if (value instanceof Boolean) {
                data.putBool(UserProfile.VARIABLE_KEY_VALUE, (Boolean) item.get("value"));
            } else if (value instanceof Integer) {
                data.putInt(UserProfile.VARIABLE_KEY_VALUE, (Integer) item.get("value"));
            } else if (value instanceof String) {
                data.putString(UserProfile.VARIABLE_KEY_VALUE, (String) item.get("value"));
            }

            sfsProfile.addSFSObject(data.getSfsObject());
        }

        return sfsProfile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the restore handler refuses creation, super.onCreate is still called, because
        // Android requires it, but with null so no saved state is restored. The activity then
        // finishes before any SDK object, listener or view is set up.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.smarty__user_info__title));

        // setup view
        setContentView(R.layout.smarty_activity_user_info);

        // Shows the up arrow. Its clicks arrive as android.R.id.home in onOptionsItemSelected,
        // which treats them as a back press.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // locate/create SDK dependencies
        smarty = SmartyProvider.getInstance().getSmarty();

        // create listeners
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        buddyListener = createBuddyListener();
        resourcesProvider = new ResourcesProvider(this);

        // copy intent extras to fields
        userId = getIntent().getIntExtra(EXTRA_ID, -1);
        userName = getIntent().getStringExtra(EXTRA_NAME);
        // The unchecked cast relies on the extra having been written by serializeProfile through
        // one of the intentForDefaultAction overloads.
        userProfile = new UserProfile(null, deserializeProfile((List<Map<String, Object>>) getIntent().getSerializableExtra(EXTRA_PROFILE)), false, smarty);
        userIsOnline = getIntent().getBooleanExtra(EXTRA_ONLINE, false);
        userState = (UserState) getIntent().getSerializableExtra(EXTRA_STATE);

        // initialize listView
        listView = (ListView) findViewById(R.id.smarty__activity_user_info__list);
        // The rows are built only once, here. Later events only trigger redraws, so the set and
        // order of rows stay fixed for the life of the activity.
        listAdapter = new PreferencesArrayAdapter(this, createUserProfileItems(userName, userIsOnline, userState, userProfile));
        listView.setAdapter(listAdapter);
        // Forwards a row click to the item's own click listener, if it has one, and hands it a
        // callback that redraws the list through the adapter. The three button rows pass a null
        // listener, so a row click on them does nothing here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(),
                            new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                                @Override
                                public void notifyDataSetChanged() {
                                    ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                                }
                            });
                }
            }
        });

        // register listeners
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        smarty.getBuddyManager().addBuddyListener(buddyListener);
    }

    @Override
    protected void onDestroy() {
        // If onCreate returned early, smarty and the listeners are still null. This cleanup runs
        // only when the restore handler allows it.
        if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy()) {
            // unregister listeners
            smarty.removeConnectionListener(connectionListener);
            smarty.removeAuthenticationListener(authenticationListener);
            smarty.getBuddyManager().removeBuddyListener(buddyListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * On connect and on connection loss, the list is redrawn so the buddy and block buttons check
     * smarty.isOnline() again. A failed connection attempt leaves the list as it was.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
                // intentionally left blank
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * The play button's enabled check includes smarty.isAuthenticated(), so login and logout
     * redraw the list. A login error changes nothing that is shown.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
                // intentionally left blank
            }

            @Override
            public void onLogout(Smarty smarty) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Adding or removing a buddy entry changes what isBuddy and isBlocked return. The redraw
     * therefore refreshes the labels and enabled checks of both toggle buttons.
     */
    private BuddyManager.BuddyListener createBuddyListener() {
        return new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager buddyManager, Buddy buddy) {
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBuddyRemove(BuddyManager buddyManager, Buddy buddy) {
                listAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Builds the rows in a fixed order: avatar with display name, city, country, play, buddy
     * toggle and block toggle. The profile rows read the userProfile field. onCreate passes that
     * same field as profile, so both refer to one object.
     */
    private List<PreferencesItem> createUserProfileItems(String name, boolean online, UserState state, UserProfile profile) {
        List<PreferencesItem> userProfileItems = new ArrayList<PreferencesItem>();

        userProfileItems.add(createUserProfileDisplayNameItem(online, state, userProfile));
        userProfileItems.add(createUserProfileVariableItem(getString(R.string.smarty__user_profile__text_city), userProfile.getCity()));
        // The profile's country value is turned into a country name by the resources provider
        // before it is shown.
        userProfileItems.add(createUserProfileVariableItem(getString(R.string.smarty__user_profile__text_country), resourcesProvider.getCountryName(userProfile.getCountry())));
        userProfileItems.add(createPlayButtonItem());
        userProfileItems.add(createBuddyButtonItem(name));
        userProfileItems.add(createBlockButtonItem(name));

        return userProfileItems;
    }

    /**
     * A header row showing the avatar under a status mask, a status icon built from the online
     * flag and state captured at launch, and the display name. Both of its click hooks do nothing.
     */
    private PreferencesItem createUserProfileDisplayNameItem(final boolean online, final UserState state, final UserProfile userProfile) {
        PreferencesItem item = new PreferencesItem(true,
                new AvatarWithStatusItemViewProvider(new AvatarWithStatusItemViewProvider.DataProvider() {
                    @Override
                    public Resource getAvatarResource() {
                        return resourcesProvider.getAvatarResource(userProfile, ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getStatusDrawable() {
                        return resourcesProvider.getBuddyStateDrawable(online, state, ResourceSize.NORMAL);
                    }

                    @Override
                    public String getText() {
                        return userProfile.getDisplayName();
                    }

                    @Override
                    public void onClick(Context context, Runnable onDataChangeRunnable) {
                        // empty
                    }

                }), new PreferencesItem.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, OnDataSetChangeListener onDataSetChangeListener) {
                // empty
            }
        });

        return item;
    }

    /**
     * A read-only row whose label and value are captured when it is built, so the city and country
     * shown never change while the activity lives.
     */
    private PreferencesItem createUserProfileVariableItem(final String name, final String value) {
        PreferencesItem item = new PreferencesItem(true,
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return name;
                    }

                    @Override
                    public String getSubtext() {
                        return value;
                    }
                }), new PreferencesItem.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, OnDataSetChangeListener onDataSetChangeListener) {
                // empty
            }
        });

        return item;
    }

    /**
     * Enabled only when the current session is authenticated and this user was online and
     * AVAILABLE at launch. userIsOnline and userState are never refreshed, so a later change in
     * the user's status does not change this button. A click broadcasts a game creation with a
     * one-element list that holds this user's id.
     */
    private PreferencesItem createPlayButtonItem() {
        PreferencesItem item = new PreferencesItem(true,
                new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
                    @Override
                    public boolean isEnabled() {
                        return smarty.isAuthenticated() && userIsOnline && userState == UserState.AVAILABLE;
                    }

                    @Override
                    public void onClick(Context context) {
                        GameBroadcastReceiver.broadcastGameCreate(context,
                                Collections.singletonList(userId));
                    }

                    @Override
                    public String getText() {
                        return getString(R.string.smarty__common__dialog__button_play);
                    }
                }), null);

        return item;
    }

    /**
     * Adds or removes the user by name, depending on isBuddy. It is disabled while the user is
     * blocked. For example, a user held as a non-blocked buddy shows the remove label. A click
     * calls removeBuddy, and when onBuddyRemove fires, the redraw shows the add label.
     */
    private PreferencesItem createBuddyButtonItem(final String userName) {
        PreferencesItem item = new PreferencesItem(true,
                new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
                    @Override
                    public boolean isEnabled() {
                        return smarty.isOnline() && !isBlocked(userName);
                    }

                    @Override
                    public void onClick(Context context) {
                        if (isBuddy(userName)) {
                            smarty.getBuddyManager().removeBuddy(userName);
                        } else {
                            smarty.getBuddyManager().addBuddy(userName);
                        }
                    }

                    @Override
                    public String getText() {
                        return isBuddy(userName) ?
                                getString(R.string.smarty__common__text_buddy_remove)
                                : getString(R.string.smarty__common__text_buddy_add);
                    }
                }), null);

        return item;
    }

    /**
     * Unblocking calls removeBuddy, because a blocked user is held as a buddy entry flagged as
     * blocked, and removing that entry lifts the block. The button is disabled while the user is a
     * regular buddy, so the buddy must be removed before the user can be blocked.
     */
    private PreferencesItem createBlockButtonItem(final String userName) {
        PreferencesItem item = new PreferencesItem(true,
                new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
                    @Override
                    public boolean isEnabled() {
                        return smarty.isOnline() && !isBuddy(userName);
                    }

                    @Override
                    public void onClick(Context context) {
                        if (isBlocked(userName)) {
                            smarty.getBuddyManager().removeBuddy(userName);
                        } else {
                            smarty.getBuddyManager().addBlockedBuddy(userName);
                        }
                    }

                    @Override
                    public String getText() {
                        return isBlocked(userName) ?
                                getString(R.string.smarty__common__text_user_unblock)
                                : getString(R.string.smarty__common__text_user_block);
                    }
                }), null);

        return item;
    }

    /**
     * A name that the buddy manager does not hold is neither a buddy nor blocked. An entry counts
     * as a buddy only when it is not blocked, so isBuddy and isBlocked are never both true.
     */
    private boolean isBuddy(String userName) {
        Buddy buddy = smarty.getBuddyManager().getBuddyByName(userName);
        return buddy != null && !buddy.isBlocked();
    }

    private boolean isBlocked(String userName) {
        Buddy buddy = smarty.getBuddyManager().getBuddyByName(userName);
        return buddy != null && buddy.isBlocked();
    }

}
