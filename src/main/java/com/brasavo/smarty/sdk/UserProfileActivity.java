/*
 * Shows and edits the signed-in user's profile and account settings as a list of preference rows,
 * driven by a small state machine. Connection, authentication and profile-update callbacks from
 * the shared Smarty instance are turned into events. The event handler uses them to switch between
 * a connection-error view, a progress or login-error view, and the profile list. On entering READY
 * the list is filled with rows whose text is read live from the profile or account manager, so a
 * plain adapter refresh shows new values. Tapping a row opens a dialog through one
 * DialogPresenter; the dialog's action writes the value asynchronously and reports success, or the
 * error text and the field to mark, back to the dialog.
 */
package com.brasavo.smarty.sdk;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditTextAndConfirmWithPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditTextDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectImageDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectIntegerDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectItemDialog;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ButtonItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ImageWithTextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.TextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apart from the restore handler, every instance field below is set only on the full create path
 * of onCreate and stays null when that path is skipped.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Used only to warn about stored gender ids outside the label list.
     */
    private static final Logger logger = LoggerFactory.getLogger(UserProfileActivity.class);

    /**
     * Builds an explicit intent for this activity with no extras; the caller starts it with its
     * own context.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, UserProfileActivity.class);
    }

    /**
     * Shared SDK instance taken from SmartyProvider in onCreate; the connection and authentication
     * listeners are added to it there and removed in onDestroy.
     */
    private Smarty smarty;
    /**
     * Supplies avatar resources, avatar masks, and country names, codes and list indices to the
     * rows.
     */
    private ResourcesProvider resourcesProvider;
    /**
     * Turns an Error into the text shown in the error layout and handed to a failing dialog.
     */
    private ErrorPrinter errorPrinter;
    /**
     * Listeners are kept as fields so the same instances can be removed later; the profile
     * listener is added on READY's enter step and removed on its exit step.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileUpdateListener;
    /**
     * Decides which content area is visible; every listener callback in this class ends in its
     * handleEvent.
     */
    private StateMachine<State, EventType> stateMachine;
    /**
     * Decides whether onCreate builds the screen and whether onDestroy tears it down.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    /**
     * Single presenter for every edit dialog, so READY's exit step can dismiss whichever one is
     * open.
     */
    private DialogPresenter dialogPresenter;

    private ProgressBar progressBar;
    private View layoutError;
    private TextView textError;
    private View layoutUserProfile;
    private ListView listUserProfile;
    /**
     * Starts empty, receives the rows on READY's enter step and is cleared on its exit step.
     */
    private PreferencesArrayAdapter listUserProfileAdapter;
    /**
     * Shown by the ListView in place of the rows whenever the adapter holds no items.
     */
    private TextView listUserProfileEmpty;

    /**
     * Backs the Facebook row and also sees activity results; it is created last in onCreate, after
     * the state machine has started.
     */
    private FacebookLoginHelper fbLoginHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is created before super.onCreate so it can decide whether this instance
        // builds its UI at all.
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the handler declines, super.onCreate still has to run; passing null keeps saved
        // state from being applied, and the activity finishes at once.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);

            setTitle(getString(R.string.smarty__user_profile__text_title));

            setContentView(R.layout.smarty_activity_user_profile);

            // Enables Up navigation in the action bar; onOptionsItemSelected turns the home item
            // into a Back press.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            progressBar = (ProgressBar) findViewById(R.id.smarty__activity_user_profile__progressbar);
            layoutError = findViewById(R.id.smarty__activity_user_profile__layout_error);
            textError = (TextView) findViewById(R.id.smarty__activity_user_profile__text_error);
            layoutUserProfile = findViewById(R.id.smarty__activity_user_profile__layout_user_profile);
            listUserProfile = (ListView) findViewById(R.id.smarty__activity_user_profile__list_user_profile);
            listUserProfileEmpty = (TextView) findViewById(R.id.smarty__activity_user_profile__list_user_profile_empty);

            // All three content areas start hidden; the enter and exit steps of each state show
            // and hide them.
            progressBar.setVisibility(View.GONE);
            layoutUserProfile.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);

            // The adapter starts with an empty list and the empty view covers the time until READY
            // adds the rows.
            listUserProfileAdapter = new PreferencesArrayAdapter(UserProfileActivity.this, new ArrayList<PreferencesItem>());
            listUserProfile.setAdapter(listUserProfileAdapter);
            listUserProfile.setEmptyView(listUserProfileEmpty);
            // Row taps are forwarded to the tapped item's own listener if it has one; divider rows
            // pass null and are ignored. The callback handed along lets a dialog refresh the whole
            // list after a save, so every row re-reads its values.
            listUserProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                    PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                    // A null listener is the normal case for divider rows, so it is checked before
                    // use.
                    if (item.getOnItemClickListener() != null) {
                        item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                            @Override
                            public void notifyDataSetChanged() {
                                ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                            }
                        });
                    }
                }
            });

            // Created before the rows, since their click handlers show dialogs through it.
            dialogPresenter = new DialogPresenter();

            // The listeners are built before the state machine exists, but they only touch
            // stateMachine when the SDK calls them, and they are registered only after the machine
            // is created.
            smarty = SmartyProvider.getInstance().getSmarty();
            connectionListener = createConnectionListener();
            authenticationListener = createAuthenticationListener();
            userProfileUpdateListener = createUserProfileUpdateListener();
            errorPrinter = new ErrorPrinter(this);
            resourcesProvider = new ResourcesProvider(this);
            // The initial state follows the SDK's current status: connected and authenticated
            // gives READY, connected only gives NOT_AUTHENTICATED, and not connected gives
            // NOT_CONNECTED whatever the authentication status.
            final State initialState;
            if (smarty.isConnected()) {
                if (smarty.isAuthenticated()) {
                    initialState = State.READY;
                } else {
                    initialState = State.NOT_AUTHENTICATED;
                }
            } else {
                initialState = State.NOT_CONNECTED;
            }
            // The machine is created before the listeners are added, so a callback arriving right
            // after registration finds a non-null stateMachine.
            stateMachine = new StateMachine<State, EventType>(this, createEventHandler());

            // Both SDK listeners are registered before start, so a connection or login change from
            // this point on reaches the machine as an event.
            smarty.addConnectionListener(connectionListener);
            smarty.addAuthenticationListener(authenticationListener);
            stateMachine.start(initialState);


            // Shares dialogPresenter with the rows.
            fbLoginHelper = new FacebookLoginHelper(smarty, this, dialogPresenter);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only when the restore handler allows it, because on the early-finish path
        // of onCreate these fields were never set.
        if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy()) {
            // Stops the machine, then unregisters the two SDK listeners added in onCreate.
            stateMachine.stop();
            smarty.removeConnectionListener(connectionListener);
            smarty.removeAuthenticationListener(authenticationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook helper sees every result first, and its return value decides whether the
        // superclass also receives it.
        if (fbLoginHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home item acts like Back and is reported as handled; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @NonNull
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                Command<State, EventType> command;
                // CONNECTION_LOST and LOGOUT are checked before the per-state switch, so they
                // switch state from any state. For example, LOGOUT received in READY yields
                // switchState(NOT_AUTHENTICATED) instead of READY's unexpectedEvent.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    command = Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    command = Command.switchState(State.NOT_AUTHENTICATED, null);
                } else {
                    switch (state) {
                        // Shows a connection error built here rather than one taken from the SDK.
                        // CONNECTION moves to NOT_AUTHENTICATED, not straight to READY, and that
                        // state then waits for LOGIN.
                        case NOT_CONNECTED:
                            if (event.isEnter()) {
                                Error error = Error.createConnectionError();
                                layoutError.setVisibility(View.VISIBLE);
                                textError.setText(errorPrinter.print(error));
                                command = Command.noop();
                            } else if (event.isExit()) {
                                layoutError.setVisibility(View.GONE);
                                command = Command.noop();
                            } else {
                                if (event.getType() == EventType.CONNECTION) {
                                    command = Command.switchState(State.NOT_AUTHENTICATED, null);
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        // On enter, no stored authentication error shows the progress bar, while
                        // an existing error shows its printed text instead. Exit hides both,
                        // whichever was shown. LOGIN moves on to READY.
                        case NOT_AUTHENTICATED:
                            if (event.isEnter()) {
                                Error error = smarty.getAuthenticationError();
                                if (error == null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    layoutError.setVisibility(View.VISIBLE);
                                    textError.setText(errorPrinter.print(error));
                                }
                                command = Command.noop();
                            } else if (event.isExit()) {
                                progressBar.setVisibility(View.GONE);
                                layoutError.setVisibility(View.GONE);
                                command = Command.noop();
                            } else {
                                if (event.getType() == EventType.LOGIN) {
                                    command = Command.switchState(State.READY, null);
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        // Enter shows the list, adds a fresh set of rows and starts listening for
                        // profile updates. Exit reverses each of these steps and also dismisses
                        // any open dialog, so a dialog opened from a row is closed when the rows
                        // are removed.
                        case READY:
                            if (event.isEnter()) {
                                layoutUserProfile.setVisibility(View.VISIBLE);
                                // Rows are rebuilt on every enter because exit clears the adapter;
                                // each builder reads smarty.getMySelf().getProfile() at that
                                // moment.
                                listUserProfileAdapter.addAll(createUserProfileItems());
                                smarty.getMySelf().getProfile().addUpdateListener(userProfileUpdateListener);
                                command = Command.noop();
                            } else if (event.isExit()) {
                                listUserProfileAdapter.clear();
                                layoutUserProfile.setVisibility(View.GONE);
                                smarty.getMySelf().getProfile().removeUpdateListener(userProfileUpdateListener);
                                dialogPresenter.dismiss();
                                command = Command.noop();
                            } else {
                                // A profile update only needs a redraw: row providers read their
                                // values from the profile on each bind, so notifyDataSetChanged is
                                // enough to show them.
                                if (event.getType() == EventType.PROFILE_UPDATE) {
                                    listUserProfileAdapter.notifyDataSetChanged();
                                    command = Command.noop();
                                } else {
                                    command = Command.unexpectedEvent(state, event);
                                }
                            }
                            break;
                        // States with no case above, such as LOADING, SHOWING and ERROR, reach
                        // this branch.
                        default:
                            command = Command.unexpectedState(state);
                            break;
                    }
                }
                return command;
            }
        };
    }

    /**
     * Turns connection callbacks into events. onConnectionFailed sends nothing, so a failed
     * attempt leaves the current state and its error view unchanged.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // Events carry this activity as source and no payload.
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, UserProfileActivity.this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, UserProfileActivity.this, null));
            }
        };
    }

    /**
     * onLoginError sends no event; the login error is instead read from
     * smarty.getAuthenticationError() when NOT_AUTHENTICATED is entered.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, UserProfileActivity.this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, UserProfileActivity.this, null));
            }
        };
    }

    /**
     * Registered on READY's enter step and removed on its exit step; a PROFILE_UPDATE handled in
     * any other state ends up as unexpectedEvent.
     */
    private UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile userProfile) {
                stateMachine.handleEvent(Event.createEvent(EventType.PROFILE_UPDATE, UserProfileActivity.this, null));
            }
        };
    }

    /**
     * Twelve rows in a fixed order: five profile fields, a divider, the Facebook row, another
     * divider, three account rows and the login button.
     */
    private List<PreferencesItem> createUserProfileItems() {
        List<PreferencesItem> userProfileItems = new ArrayList<PreferencesItem>();
        userProfileItems.add(createDisplayNameItem());
        userProfileItems.add(createGenderItem());
        userProfileItems.add(createYearOfBirthItem());
        userProfileItems.add(createCityItem());
        userProfileItems.add(createCountryItem());
        // Divider rows have no click listener, which the list's click handler checks for.
        userProfileItems.add(new PreferencesItem(false, new HorizontalLineItemViewProvider(), null));
        userProfileItems.add(createFacebookConnectItem());
        userProfileItems.add(new PreferencesItem(false, new HorizontalLineItemViewProvider(), null));
        userProfileItems.add(createUserNameItem());
        userProfileItems.add(createPasswordItem());
        userProfileItems.add(createEmailItem());
        userProfileItems.add(createAlreadyHaveAnotherAccountItem());
        return userProfileItems;
    }

    /**
     * Row combining avatar and display name. Tapping the row edits the name in an EditTextDialog,
     * while the avatar's own click opens an image picker. Both write through Data wrappers over
     * profile string variables, and on success refresh the list so the row re-reads name and
     * avatar.
     */
    private PreferencesItem createDisplayNameItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final Data<String> displayName = new Data<String>(new StringVariableProvider(UserProfile.VARIABLE_NAME_DISPLAY_NAME, profile));
        // Avatar names in picker order; picker index i stands for avatarsImageNames.get(i),
        // because the drawables below are built by iterating getAvatarsForPlayers() in the same
        // order.
        final List<String> avatarsImageNames = UserProfile.getAvatarsForPlayers();
        final Data<String> avatar = new Data<String>(new StringVariableProvider(UserProfile.VARIABLE_NAME_AVATAR, smarty.getMySelf().getProfile()));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(UserProfile.VARIABLE_NAME_DISPLAY_NAME),
                new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return profile.getDisplayName();
                    }

                    @Override
                    public Resource getAvatarResource() {
                        return resourcesProvider.getAvatarResource(profile, ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
                    }

                    @Override
                    public void onClick(Context context, final Runnable onDataSetChanged) {
                        // Without an avatar variable in the profile, clicking the avatar does
                        // nothing.
                        if (profile.containsVariable(UserProfile.VARIABLE_NAME_AVATAR)) {
                            SelectImageDialog d = new SelectImageDialog(context, false);
                            d.setTitle(getString(R.string.smarty__user_profile__text_avatar));
                            List<Drawable> avatarDrawables = new ArrayList<Drawable>();
                            for (String name : UserProfile.getAvatarsForPlayers()) {
                                // Each name is resolved to a local resource at NORMAL size and
                                // loaded with the current theme.
                                Resource resource = resourcesProvider.getLocalAvatarResource(name, ResourceSize.NORMAL);
                                avatarDrawables.add(AndroidUtils.getDrawable(UserProfileActivity.this, resource.getResId(), getTheme()));
                            }
                            d.setImagesDrawables(avatarDrawables);
                            // Maps the stored name to its index: a null value stays null, a name
                            // missing from the list gives null, otherwise its position is used.
                            // Example: with names [a, b, c] and stored b, the picker preselects 1.
                            d.setImageId(avatar.getValue() == null ? null : avatarsImageNames.indexOf(avatar.getValue()) == -1 ? null : avatarsImageNames.indexOf(avatar.getValue()));
                            d.setImageSetAction(new SelectImageDialog.ImageSetAction() {
                                @Override
                                public void setImageId(final Integer imageId, final CompletionHandler completionHandler) {
                                    // A null image id writes null; otherwise the id is turned back
                                    // into the name at that position.
                                    String imageName = imageId == null ? null : avatarsImageNames.get(imageId);
                                    avatar.setValue(imageName, new Data.OnValueSetListener<String>() {
                                        @Override
                                        public void onValueSetSuccess(String value) {
                                            // The dialog is told of success before the list is
                                            // refreshed.
                                            completionHandler.imageSetSuccess(imageId);
                                            onDataSetChanged.run();
                                        }

                                        @Override
                                        public void onValueSetFailed(Error error) {
                                            // On failure only the dialog is told; the list is not
                                            // refreshed and keeps showing the stored value.
                                            completionHandler.imageSetFailed(errorPrinter.print(error));
                                        }
                                    });
                                }
                            });
                            dialogPresenter.show(d);
                        }
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // The dialog starts from the stored display name, which may be null.
                        EditTextDialog d = new EditTextDialog(context, true);
                        d.setTitle(getString(R.string.smarty__user_profile__text_display_name));
                        d.setText(displayName.getValue());
                        d.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String value, final CompletionHandler completionHandler) {
                                displayName.setValue(value, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        // An error naming the field "value" is reported as the
                                        // dialog's "text" field; any other field name, and null,
                                        // pass through unchanged.
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * Gender is stored as an integer index into the localized labels male, female and other built
     * here. The row shows the matching label, and a SelectItemDialog writes the chosen index back.
     */
    private PreferencesItem createGenderItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String variableName = UserProfile.VARIABLE_NAME_GENDER;
        final String itemName = getString(R.string.smarty__user_profile__text_gender);
        final List<String> genders = new ArrayList<String>();
        genders.add(getString(R.string.smarty__user_profile__text_gender_male));
        genders.add(getString(R.string.smarty__user_profile__text_gender_female));
        genders.add(getString(R.string.smarty__user_profile__text_gender_other));
        final Data<Integer> gender = new Data<Integer>(new IntegerVariableProvider(variableName, profile));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(variableName),
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                final String text;
                                // Example: stored 1 shows the second label, while stored 3 or -1
                                // is out of range, logs a warning and gives no subtext, as does a
                                // missing value.
                                if (gender.getValue() == null) {
                                    text = null;
                                } else if (gender.getValue() >= 0 && gender.getValue() < genders.size()) {
                                    text = genders.get(gender.getValue());
                                } else {
                                    logger.warn("Unknown gender id. genderId: {}", gender.getValue());
                                    text = null;
                                }
                                return text;
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        SelectItemDialog d = new SelectItemDialog(context, false);
                        d.setTitle(itemName);
                        d.setSelectionsNames(genders);
                        // Same range check as the subtext, so an unknown stored id opens the
                        // dialog with nothing selected.
                        if (gender.getValue() == null) {
                            d.setSelection(null);
                        } else if (gender.getValue() >= 0 && gender.getValue() < genders.size()) {
                            d.setSelection(gender.getValue());
                        } else {
                            logger.warn("Unknown gender id. genderId: {}", gender.getValue());
                            d.setSelection(null);
                        }
                        d.setSelectionSetAction(new SelectItemDialog.SelectionSetAction() {
                            @Override
                            public void setSelection(final Integer selection, final CompletionHandler completionHandler) {
                                // The selection index is written as is, including null.
                                gender.setValue(selection, new Data.OnValueSetListener<Integer>() {
                                    @Override
                                    public void onValueSetSuccess(Integer value) {
                                        completionHandler.selectionSetSuccess(selection);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.selectionSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * Year of birth stored as an integer profile variable and picked with a SelectIntegerDialog.
     */
    private PreferencesItem createYearOfBirthItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String variableName = UserProfile.VARIABLE_NAME_YEAR_OF_BIRTH;
        final String itemName = getString(R.string.smarty__user_profile__text_year_of_birth);
        final Data<Integer> yearOfBirth = new Data<Integer>(new IntegerVariableProvider(variableName, profile));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(variableName),
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                // A missing year gives no subtext; otherwise the number is shown
                                // as text.
                                return yearOfBirth.getValue() == null ? null : yearOfBirth.getValue().toString();
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // The range spans the 128 years up to the current year on the device
                        // calendar: in year Y the dialog accepts Y - 128 through Y.
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        int optimisticAverageHumanLifetime = 128;
                        SelectIntegerDialog d = new SelectIntegerDialog(context, false);
                        d.setTitle(itemName);
                        d.setMinValue(currentYear - optimisticAverageHumanLifetime);
                        d.setMaxValue(currentYear);
                        // The current year is passed next to the stored value, which may be null.
                        d.setValue(yearOfBirth.getValue(), currentYear);
                        d.setIntegerSetAction(new SelectIntegerDialog.IntegerSetAction() {
                            @Override
                            public void setInteger(final Integer integer, final CompletionHandler completionHandler) {
                                yearOfBirth.setValue(integer, new Data.OnValueSetListener<Integer>() {
                                    @Override
                                    public void onValueSetSuccess(Integer value) {
                                        completionHandler.integerSetSuccess(integer);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.integerSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * City as free text, edited and saved the same way as the display name, including its error
     * field mapping.
     */
    private PreferencesItem createCityItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String variableName = UserProfile.VARIABLE_NAME_CITY;
        final String itemName = getString(R.string.smarty__user_profile__text_city);
        final Data<String> city = new Data<String>(new StringVariableProvider(variableName, profile));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(variableName),
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                // The stored string is shown unchanged.
                                return city.getValue();
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // Starts from the stored city, which may be null.
                        EditTextDialog d = new EditTextDialog(context, false);
                        d.setTitle(itemName);
                        d.setText(city.getValue());
                        d.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String value, final CompletionHandler completionHandler) {
                                city.setValue(value, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * The profile stores a country code. ResourcesProvider turns it into a display name for the
     * subtext and into a list index for the dialog, so the dialog works in indices and only a code
     * is written.
     */
    private PreferencesItem createCountryItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String variableName = UserProfile.VARIABLE_NAME_COUNTRY_CODE;
        final String itemName = getString(R.string.smarty__user_profile__text_country);
        final Data<String> country = new Data<String>(new StringVariableProvider(variableName, profile));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(variableName),
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                return resourcesProvider.getCountryName(country.getValue());
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        SelectItemDialog d = new SelectItemDialog(context, false);
                        d.setTitle(itemName);
                        d.setSelectionsNames(resourcesProvider.getCountriesNames());
                        // The stored code is converted to its position in the list of country
                        // names passed to the dialog.
                        d.setSelection(resourcesProvider.getCountryIdxByCountryCode(country.getValue()));
                        d.setSelectionSetAction(new SelectItemDialog.SelectionSetAction() {
                            @Override
                            public void setSelection(final Integer selection, final CompletionHandler completionHandler) {
                                // The index is converted back to a code before saving, and success
                                // reports the index to the dialog.
                                String countryCode = resourcesProvider.getCountryCodeByIdx(selection);
                                country.setValue(countryCode, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.selectionSetSuccess(selection);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.selectionSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * Facebook connection row. Its subtext and button text both read
     * fbLoginHelper.connectedToFacebookAccount() each time the row is bound, and the button
     * toggles between connect and disconnect. The row's own click listener is empty, so only the
     * button acts.
     */
    private PreferencesItem createFacebookConnectItem() {
        PreferencesItem item = new PreferencesItem(
                true,
                new ImageWithTextWithSubtextItemViewProvider(
                        false,
                        new ImageWithTextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public Drawable getImageDrawable() {
                                return AndroidUtils.getDrawable(UserProfileActivity.this, R.drawable.smarty_facebook, getTheme());
                            }

                            @Override
                            public String getText() {
                                return getString(R.string.smarty__facebook__name);
                            }

                            @Override
                            public String getSubtext() {
                                return fbLoginHelper.connectedToFacebookAccount() ? getString(R.string.smarty__common__text_connected) : getString(R.string.smarty__common__text_disconnected);
                            }

                            @Override
                            public String getButtonText() {
                                return fbLoginHelper.connectedToFacebookAccount() ? getString(R.string.smarty__common__text_disconnect) : getString(R.string.smarty__common__text_connect);
                            }

                            @Override
                            public void onClick(Context context, Runnable onDataSetChanged) {
                                // Chooses connect or disconnect from the current connection status
                                // at click time.
                                if (fbLoginHelper.connectedToFacebookAccount()) {
                                    fbLoginHelper.disconnect();
                                } else {
                                    fbLoginHelper.connect();
                                }
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                    }
                }
        );
        return item;
    }

    /**
     * Changing the user name needs the password as confirmation. When the account manager holds an
     * open password, it is filled into the dialog and shown as normal text.
     */
    private PreferencesItem createUserNameItem() {
        final String itemName = getString(R.string.smarty__user_profile__text_user_name);

        PreferencesItem item = new PreferencesItem(
                true,
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                return smarty.getUserAccountManager().getUserName();
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // The text field starts with the current user name.
                        EditTextAndConfirmWithPasswordDialog d = new EditTextAndConfirmWithPasswordDialog(context, true);
                        d.setTitle(itemName);
                        d.setText(smarty.getUserAccountManager().getUserName());
                        if (smarty.getUserAccountManager().isPasswordOpen()) {
                            d.setPassword(smarty.getUserAccountManager().getPassword());
                            d.setPasswordInputTypeVariation(InputType.TYPE_TEXT_VARIATION_NORMAL);
                        }
                        d.setTextSetAction(new EditTextAndConfirmWithPasswordDialog.TextSetAction() {
                            @Override
                            public void setText(String value, String password, final CompletionHandler completionHandler) {
                                // Unlike profile fields, this goes through the account manager
                                // rather than a Data wrapper; success reports the name returned by
                                // the request.
                                smarty.getUserAccountManager().changeUserName(value, password, new UserNameChangeRequest.OnUserNameChangeListener() {
                                    @Override
                                    public void onUserNameChangeSuccess(String newUserName) {
                                        completionHandler.textSetSuccess(newUserName);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onUserNameChangeFailed(Error error) {
                                        // Request field names are mapped to dialog fields:
                                        // newUserName to text and password to password. Example:
                                        // an error on newUserName marks the text field, and an
                                        // unlisted field name passes through unchanged.
                                        Map<String, String> mapping = new HashMap<String, String>();
                                        mapping.put("newUserName", "text");
                                        mapping.put("password", "password");
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, mapping));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * The view provider is kept in a local so the success callback can call setPassword(true) on
     * it; its first argument is the inverse of isPasswordOpen.
     */
    private PreferencesItem createPasswordItem() {
        final String itemName = getString(R.string.smarty__user_profile__text_password);
        final TextWithSubtextItemViewProvider passwordItemView = new TextWithSubtextItemViewProvider(
                !smarty.getUserAccountManager().isPasswordOpen(),
                new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // No stored password gives no subtext, a password that is not open is
                        // masked as six asterisks, and an open one is shown as is.
                        String password = smarty.getUserAccountManager().getPassword();
                        if (password == null) {
                            password = null;
                        } else if (!smarty.getUserAccountManager().isPasswordOpen()) {
                            password = "******";
                        }
                        return password;
                    }
                }
        );

        PreferencesItem item = new PreferencesItem(
                true,
                passwordItemView,
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        EditPasswordDialog d = new EditPasswordDialog(context, true);
                        d.setTitle(itemName);
                        // An open current password is handed to the dialog as the old password;
                        // otherwise none is given.
                        if (smarty.getUserAccountManager().isPasswordOpen()) {
                            d.setOldPasswordOpen(smarty.getUserAccountManager().getPassword());
                        }
                        d.setPasswordSetAction(new EditPasswordDialog.PasswordSetAction() {
                            @Override
                            public void setPassword(String oldPassword, String newPassword, final CompletionHandler completionHandler) {
                                smarty.getUserAccountManager().changePassword(oldPassword, newPassword, new ChangePasswordRequest.OnPasswordChangeListener() {
                                    @Override
                                    public void onPasswordChangeSuccess() {
                                        // The provider is switched with setPassword(true) before
                                        // the refresh, so the redrawn row already uses the new
                                        // setting.
                                        passwordItemView.setPassword(true);
                                        completionHandler.passwordSetSuccess();
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onPasswordChangeFailed(Error error) {
                                        // Both names map to themselves, so errors on either field,
                                        // like any other field name, reach the dialog unchanged.
                                        Map<String, String> mapping = new HashMap<String, String>();
                                        mapping.put("oldPassword", "oldPassword");
                                        mapping.put("newPassword", "newPassword");
                                        completionHandler.passwordSetFailed(errorPrinter.print(error), getMappedFieldName(error, mapping));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * Email as a profile string variable, edited as text with the email keyboard variation.
     */
    private PreferencesItem createEmailItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_email);
        final Data<String> email = new Data<String>(new StringVariableProvider(UserProfile.VARIABLE_NAME_EMAIL, profile));

        PreferencesItem item = new PreferencesItem(
                profile.containsVariable(UserProfile.VARIABLE_NAME_EMAIL),
                new TextWithSubtextItemViewProvider(
                        false,
                        new TextWithSubtextItemViewProvider.DataProvider() {
                            @Override
                            public String getText() {
                                return itemName;
                            }

                            @Override
                            public String getSubtext() {
                                return email.getValue();
                            }
                        }
                ),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        EditTextDialog d = new EditTextDialog(context, false);
                        d.setTitle(itemName);
                        d.setText(email.getValue());
                        // Only the keyboard variation is set; the value itself is not checked here
                        // before saving.
                        d.setInputTypeVariation(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        d.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String value, final CompletionHandler completionHandler) {
                                email.setValue(value, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        // Same mapping as the display name: "value" becomes
                                        // "text", other names pass through.
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(d);
                    }
                }
        );
        return item;
    }

    /**
     * Returns fieldName when the error's field equals errorFieldName, treating two nulls as equal;
     * otherwise returns the error's field unchanged. Example: field "value" with ("value", "text")
     * gives "text", field "name" gives "name", and a null field gives null unless errorFieldName
     * is also null.
     */
    private String getMappedFieldName(Error error, String errorFieldName, String fieldName) {
        String ret = error.getFieldName();
        if ((ret == null && errorFieldName == null) || (ret != null && ret.equals(errorFieldName))) {
            ret = fieldName;
        }
        return ret;
    }

    /**
     * Looks up the error's field in mapping and, if present, delegates with that key, which always
     * matches, so the mapped name is returned. Names not in mapping come back unchanged; the maps
     * built in this class have no null key, so a null field stays null.
     */
    private String getMappedFieldName(Error error, Map<String, String> mapping) {
        String ret = error.getFieldName();
        if (mapping.containsKey(ret)) {
            ret = getMappedFieldName(error, ret, mapping.get(ret));
        }
        return ret;
    }

    /**
     * Button row that opens LoginDialogFragment on the framework fragment manager under a fixed
     * tag; the refresh callback passed to the click is not used.
     */
    private PreferencesItem createAlreadyHaveAnotherAccountItem() {
        final String itemName = getString(R.string.smarty__user_profile__button_already_have_another_account);

        PreferencesItem item = new PreferencesItem(
                true,
                new ButtonItemViewProvider(new ButtonItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        DialogFragment fragment = new LoginDialogFragment();
                        fragment.show(getFragmentManager(), "LoginDialogFragment");
                    }
                }
        );
        return item;
    }

    /**
     * The event handler has cases only for the first three states; the other three reach its
     * default branch and yield unexpectedState.
     */
    private enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY,
        LOADING,
        SHOWING,
        ERROR
    }

    /**
     * CONNECTION_LOST and LOGOUT are handled the same way in every state; each of the others is
     * accepted in only one state.
     */
    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        PROFILE_UPDATE
    }

    /**
     * Thin holder that delegates reads and writes to a Provider. It keeps no copy of the value, so
     * every getValue goes to the provider. Writes are asynchronous and report through
     * OnValueSetListener.
     */
    private static class Data<T> {
        private Provider<T> provider;

        public Data(Provider<T> provider) {
            this.provider = provider;
        }

        public T getValue() {
            return provider.getValue();
        }

        public void setValue(T value, OnValueSetListener<T> onValueSetListener) {
            provider.setValue(value, onValueSetListener);
        }

        /**
         * On success the listener receives the result delivered by the write, which may differ
         * from the value passed in.
         */
        public interface OnValueSetListener<T> {
            void onValueSetSuccess(T value);

            void onValueSetFailed(Error error);
        }

        public interface Provider<T> {
            T getValue();

            void setValue(T value, OnValueSetListener<T> onValueSetListener);
        }
    }

    /**
     * Reads and writes one integer variable of a profile by name. setValue starts the write and
     * answers later through the PendingResult's finish listener: a null error means success with
     * the returned value, and any error means failure. A null listener is allowed, and the outcome
     * is then ignored.
     */
    private static class IntegerVariableProvider implements Data.Provider<Integer> {
        private String variableName;
        private UserProfile profile;

        public IntegerVariableProvider(String variableName, UserProfile profile) {
            this.variableName = variableName;
            this.profile = profile;
        }

        @Override
        public Integer getValue() {
            return profile.getIntVariable(variableName);
        }

        @Override
        public void setValue(Integer value, final Data.OnValueSetListener<Integer> onValueSetListener) {
            // The write is started first and the finish listener attached afterwards; the listener
            // is the only way the caller learns the outcome.
            PendingResult<Integer> result = profile.setIntVariable(variableName, value);
            result.setOnFinishListener(new PendingResult.OnFinishListener<Integer>() {
                @Override
                public void onFinish(Integer result, Error error) {
                    if (onValueSetListener != null) {
                        if (error == null) {
                            onValueSetListener.onValueSetSuccess(result);
                        } else {
                            onValueSetListener.onValueSetFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same as IntegerVariableProvider, but for string variables: reads go to getStringVariable and
     * writes to setStringVariable, with the same success and failure rule and null-listener
     * handling.
     */
    private static class StringVariableProvider implements Data.Provider<String> {
        private String variableName;
        private UserProfile profile;

        public StringVariableProvider(String variableName, UserProfile profile) {
            this.variableName = variableName;
            this.profile = profile;
        }

        @Override
        public String getValue() {
            return profile.getStringVariable(variableName);
        }

        @Override
        public void setValue(String value, final Data.OnValueSetListener<String> onValueSetListener) {
            PendingResult<String> result = profile.setStringVariable(variableName, value);
            result.setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                @Override
                public void onFinish(String result, Error error) {
                    if (onValueSetListener != null) {
                        if (error == null) {
                            onValueSetListener.onValueSetSuccess(result);
                        } else {
                            onValueSetListener.onValueSetFailed(error);
                        }
                    }
                }
            });
        }
    }
}
