/*
 * Shows the user's buddies in a list whose contents follow the mode passed in the arguments:
 * NORMAL lists unblocked buddies and BLOCKED lists blocked ones. The screen is driven by the buddy
 * manager's state machine, and every input goes through onStateChange with the manager's current
 * state. That input is either an enter or exit of a state, or a buddy add, remove or update event
 * built by the listeners below. Entering READY fills and sorts the adapter and subscribes to the
 * manager and to each buddy; exiting READY undoes all of that. Tapping a row forwards the buddy to
 * the host activity if it implements Listener.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.BuddyItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddiesFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(BuddiesFragment.class);

    /**
     * Callback the host activity implements to receive the buddy whose row was tapped; it is found
     * by an instanceof check on the activity, not by registration.
     */
    public interface Listener {
        void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy);
    }

    /**
     * Bundle key for the Mode value; onCreateView reads it unconditionally, so the fragment must
     * be built through newInstance or otherwise given this argument.
     */
    public static final String ARG_MODE = "mode";

    public enum Mode {
        NORMAL, BLOCKED
    }

    private Smarty smarty;

    private Mode mode;

    private BuddyManager.StateListener stateListener;
    private BuddyManager.BuddyListener buddyListener;

    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.BlockStateListener buddyBlockStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateStateListener;

    /**
     * Holds one PreferencesItem per visible buddy, with the Buddy stored as the item's user data;
     * findBuddyItem and the comparator rely on that user data being set.
     */
    private PreferencesArrayAdapter listAdapterBuddies;

    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;

    private ViewGroup errorLayout;
    private TextView errorText;
    private View layoutBuddies;
    private TextView listBuddiesEmpty;
    private ListView listBuddies;
    private ProgressBar progressBar;

    /**
     * Stores the mode as a Serializable so the framework can rebuild the fragment with the same
     * arguments after recreation.
     */
    public static BuddiesFragment newInstance(Mode mode) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);

        BuddiesFragment f = new BuddiesFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        // All fields must be assigned before the state replay at the end of this method, because
        // onStateChange touches the views, the adapter and the listeners.
        smarty = SmartyProvider.getInstance().getSmarty();

        errorPrinter = new ErrorPrinter(context);
        resourcesProvider = new ResourcesProvider(context);

        mode = (Mode) getArguments().getSerializable(ARG_MODE);

        stateListener = createStateListener();
        buddyListener = createBuddyListener();
        buddyOnlineStateListener = createBuddyOnlineStateListener();
        buddyBlockStateListener = createBuddyBlockStateListener();
        buddyDataUpdateStateListener = createBuddyDataUpdateListener();

        View view = inflater.inflate(R.layout.smarty_fragment_buddies, container, false);

        layoutBuddies = view.findViewById(R.id.smarty__fragment_buddies__layout_buddies);
        listBuddiesEmpty = (TextView) view.findViewById(R.id.smarty__fragment_buddies__list_buddies_empty);
        listBuddies = (ListView) view.findViewById(R.id.smarty__fragment_buddies__list_buddies);
        progressBar = (ProgressBar) view.findViewById(R.id.smarty__fragment_buddies__progress_bar);
        errorLayout = (ViewGroup) view.findViewById(R.id.smarty__fragment_buddies__layout_error);
        errorText = (TextView) view.findViewById(R.id.smarty__fragment_buddies__text_error);

        if (mode == Mode.NORMAL) {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_buddies);
        } else {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_blocked_users);
        }

        listAdapterBuddies = new PreferencesArrayAdapter(
                context,
                new ArrayList<PreferencesItem>()
        );
        listBuddies.setAdapter(listAdapterBuddies);
        listBuddies.setEmptyView(listBuddiesEmpty);
        listBuddies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    final AdapterView<?> adapterView,
                    View view,
                    int i,
                    long l) {
                PreferencesItem item = (PreferencesItem)adapterView.getItemAtPosition(i);

                // Items may carry no click listener, so the call is guarded; the callback passed
                // along lets an item ask the adapter to refresh itself after a change.
                if(item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(
                            adapterView.getContext(),
                            new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                                @Override
                                public void notifyDataSetChanged() {
                                    ((ArrayAdapter)adapterView.getAdapter()).notifyDataSetChanged();
                                }
                            }
                    );
                }
            }
        });

        // Hide every state-specific view first so that the replayed enter event below shows only
        // the views of the current state.
        layoutBuddies.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        smarty.getBuddyManager().addStateListener(stateListener);
        // The state listener only reports later transitions, so the current state's enter handling
        // is run by hand to build the initial screen.
        onStateChange(smarty.getBuddyManager().getState(), Event.<BuddiesFragment.EventType>enterEvent(null));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Replays the exit of the current state so that, when in READY, the per-buddy and
        // buddy-manager listeners are removed and the adapter cleared before the views go away;
        // the state listener is removed only afterwards.
        onStateChange(smarty.getBuddyManager().getState(),
                Event.<BuddiesFragment.EventType>exitEvent());
        smarty.getBuddyManager().removeStateListener(stateListener);

        super.onDestroyView();
    }

    private BuddyManager.StateListener createStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                onStateChange(state, Event.<EventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                onStateChange(state, Event.<EventType>exitEvent());
            }
        };
    }

    /**
     * Central handler for both state transitions and buddy events. Enter and exit toggle the views
     * owned by each state. The add, remove and update branches exist only under READY, because the
     * buddy listener is registered only while READY.
     */
    private void onStateChange(BuddyManager.State state, Event<EventType> event) {
        switch (state) {
            case NOT_CONNECTED:
                if (event.isEnter()) {
                    // Not connected always shows a generic connection error, unlike
                    // NOT_AUTHENTICATED, which asks Smarty for the specific error.
                    Error e = Error.createConnectionError();

                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(errorPrinter.print(e));
                } else if (event.isExit()) {
                    errorLayout.setVisibility(View.GONE);
                }
                break;
            case NOT_AUTHENTICATED:
                if (event.isEnter()) {
                    Error e = smarty.getAuthenticationError();

                    // A null authentication error is treated as authentication still in progress,
                    // so the spinner is shown instead of an error.
                    if (e == null) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(errorPrinter.print(e));
                    }
                } else if (event.isExit()) {
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
                break;
            case INITIALIZING:
                if (event.isEnter()) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (event.isExit()) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case READY:
                if (event.isEnter()) {
                    // Every buddy gets the three listeners, even those filtered out. A
                    // blocked-state change can later move a hidden buddy into this list, and that
                    // change only arrives through these listeners.
                    Collection<Buddy> buddies = smarty.getBuddyManager().getMyBuddies();

                    layoutBuddies.setVisibility(View.VISIBLE);

                    for (Buddy b : buddies) {
                        b.addOnlineStateListener(buddyOnlineStateListener);
                        b.addBlockStateListener(buddyBlockStateListener);
                        b.addDataUpdateListener(buddyDataUpdateStateListener);

                        if(shouldShowBuddy(b)) {
                            listAdapterBuddies.add(createBuddyItem(b));
                        }
                    }

                    // The list is sorted once after the loop instead of after each add.
                    sortAndNotifyDatasetChanged();

                    // The manager's buddy listener is added after the initial fill, so add and
                    // remove events only arrive once the list matches the manager's collection.
                    smarty.getBuddyManager().addBuddyListener(buddyListener);

                } else if (event.isExit()) {
                    // Unsubscribes from every buddy in the manager's current collection, the same
                    // set that entering READY and later add events subscribed to.
                    Collection<Buddy> buddies = smarty.getBuddyManager().getMyBuddies();

                    layoutBuddies.setVisibility(View.GONE);

                    for (Buddy b : buddies) {
                        b.removeOnlineStateListener(buddyOnlineStateListener);
                        b.removeBlockStateListener(buddyBlockStateListener);
                        b.removeDataUpdateListener(buddyDataUpdateStateListener);
                    }

                    listAdapterBuddies.clear();

                    smarty.getBuddyManager().removeBuddyListener(buddyListener);
                } else if (event.getType().equals(EventType.BUDDY_ADD)) {
                    Buddy b = (Buddy) event.getData();

                    // A new buddy is subscribed whether or not it is shown, for the same reason as
                    // on READY entry.
                    b.addOnlineStateListener(buddyOnlineStateListener);
                    b.addBlockStateListener(buddyBlockStateListener);
                    b.addDataUpdateListener(buddyDataUpdateStateListener);

                    if (shouldShowBuddy(b)) {
                        listAdapterBuddies.add(createBuddyItem(b));
                        sortAndNotifyDatasetChanged();
                    }
                } else if (event.getType().equals(EventType.BUDDY_REMOVE)) {
                    Buddy b = (Buddy) event.getData();

                    b.removeOnlineStateListener(buddyOnlineStateListener);
                    b.removeBlockStateListener(buddyBlockStateListener);
                    b.removeDataUpdateListener(buddyDataUpdateStateListener);

                    if (shouldShowBuddy(b)) {
                        PreferencesItem buddyItem = findBuddyItem(b);

                        listAdapterBuddies.remove(buddyItem);
                        sortAndNotifyDatasetChanged();
                    }
                } else if (event.getType().equals(EventType.BUDDY_UPDATE)) {
                    Buddy b = (Buddy) event.getData();

                    PreferencesItem buddyItem = findBuddyItem(b);

                    // Reconciles one buddy after an online, block or data change. If it should now
                    // be shown but has no item, it is added; if it has an item but should be
                    // hidden, it is removed; if it stays shown, the list is only re-sorted because
                    // status or name may change its position. Example: in BLOCKED mode, blocking a
                    // buddy that had no item adds it, and unblocking it later removes it again. A
                    // buddy that is hidden and has no item is left alone.
                    if(shouldShowBuddy(b) && buddyItem == null) {
                        listAdapterBuddies.add(createBuddyItem(b));
                        sortAndNotifyDatasetChanged();
                    } else if(!shouldShowBuddy(b) && buddyItem != null) {
                        listAdapterBuddies.remove(buddyItem);
                        sortAndNotifyDatasetChanged();
                    } else if(buddyItem != null) {
                        sortAndNotifyDatasetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Linear scan of the adapter comparing user data with Buddy.equals, which matches on name.
     * Returns null when no item holds the buddy.
     */
    @Nullable
    private PreferencesItem findBuddyItem(Buddy buddy) {
        PreferencesItem buddyItem = null;

        for (int i = 0; i < listAdapterBuddies.getCount(); i++) {
            PreferencesItem item = listAdapterBuddies.getItem(i);

            if(item.getUserData().equals(buddy)) {
                buddyItem = item;

                break;
            }
        }

        return buddyItem;
    }

    /**
     * Example: a blocked buddy passes only in BLOCKED mode, and an unblocked one only in NORMAL
     * mode, so each buddy appears in exactly one of the two modes.
     */
    private boolean shouldShowBuddy(Buddy buddy) {
        return (mode == Mode.NORMAL && !buddy.isBlocked()) || (mode == Mode.BLOCKED && buddy.isBlocked());
    }

    private void sortAndNotifyDatasetChanged() {
        // sort buddies: online available buddies first, the bottom is offline buddies
        listAdapterBuddies.sort(new Comparator<PreferencesItem>() {
            @Override
            public int compare(PreferencesItem lhs, PreferencesItem rhs) {
                final Buddy lhsBuddy = (Buddy)lhs.getUserData();
                final Buddy rhsBuddy = (Buddy)rhs.getUserData();

                // The flag is true only when the buddy is online and its state is AVAILABLE, so an
                // online buddy in any other state ranks the same as an offline one. Multiplying by
                // -1 reverses booleanCompare's order.
                int result = Utils.booleanCompare(
                        lhsBuddy.isOnline() && lhsBuddy.getState() == UserState.AVAILABLE,
                        rhsBuddy.isOnline() && rhsBuddy.getState() == UserState.AVAILABLE)
                        * -1;

                // The tie-break uses String.compareTo, which is case-sensitive: "Bob" sorts before
                // "alice" because uppercase letters have lower code points.
                if(result == 0) {
                    // If availability is the same, sort by display name
                    result = lhsBuddy.getProfile().getDisplayName().compareTo(rhsBuddy.getProfile().getDisplayName());
                }

                return result;
            }
        });

        // ArrayAdapter.sort already notifies when the adapter auto-notifies; this explicit call
        // makes the rows redraw with current status either way.
        listAdapterBuddies.notifyDataSetChanged();
    }

    /**
     * The data provider reads the buddy each time a row is drawn, so a redraw after
     * notifyDataSetChanged shows the current avatar, name and status without rebuilding the item.
     */
    private PreferencesItem createBuddyItem(final Buddy buddy) {
        final PreferencesItem item = new PreferencesItem(
                true,
                new BuddyItemViewProvider(new BuddyItemViewProvider.DataProvider() {
                    @Override
                    public Resource getAvatarResource() {
                        return resourcesProvider.getAvatarResource(buddy.getProfile(), ResourceSize.SMALL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
                    }

                    @Override
                    public String getName() {
                        return buddy.getProfile().getDisplayName();
                    }

                    @Override
                    public Drawable getStatusDrawable() {
                        return resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), ResourceSize.SMALL);
                    }

                    @Override
                    public String getStatusText() {
                        return resourcesProvider.getBuddyStateName(buddy.isOnline(), buddy.getState());
                    }
                }),

                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, OnDataSetChangeListener listener) {
                        notifyBuddySelected(buddy);

                    }
                }
        );

        // The user data ties the item to its buddy; the comparator casts it to Buddy, so every
        // item in the adapter must be built here.
        item.setUserData(buddy);

        return item;
    }

    /**
     * Event types for buddy changes, carried through onStateChange with the buddy as the event
     * data.
     */
    private enum EventType {
        BUDDY_ADD,
        BUDDY_REMOVE,
        BUDDY_UPDATE
    }

    /**
     * Both callbacks ignore the manager argument and pass the manager's current state, so the
     * event reaches the READY branch only while the manager is READY.
     */
    private BuddyManager.BuddyListener createBuddyListener() {
        return new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(BuddiesFragment.this.smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_ADD, BuddiesFragment.this, buddy));
            }

            @Override
            public void onBuddyRemove(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(BuddiesFragment.this.smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_REMOVE, BuddiesFragment.this, buddy));
            }
        };
    }

    /**
     * Online, block and data changes all become BUDDY_UPDATE, because each of them can change a
     * buddy's visibility or its sort position.
     */
    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                onStateChange(BuddiesFragment.this.smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    private Buddy.BlockStateListener createBuddyBlockStateListener() {
        return new Buddy.BlockStateListener() {
            @Override
            public void onBuddyBlockStateChanged(Buddy buddy) {
                onStateChange(BuddiesFragment.this.smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };

    }

    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {
        return new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                onStateChange(BuddiesFragment.this.smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    private void notifyBuddySelected(Buddy buddy) {
        logger.debug("Notify buddy selected. buddy: {}", buddy);

        // getActivity is null while the fragment is detached; in that case, or when the activity
        // lacks Listener, the selection is only logged.
        if(getActivity() != null && getActivity() instanceof Listener) {
            ((Listener)getActivity()).onBuddiesFragmentBuddySelected(this, buddy);
        }
    }
}
