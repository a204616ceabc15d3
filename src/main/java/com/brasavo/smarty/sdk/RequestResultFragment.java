/*
 * Shows the result of a paged request in a list, with a state machine that follows Smarty's
 * connection and login. onCreate reads the Implementation from the arguments. onCreateView then
 * builds the views, picks the starting state, registers the listeners and starts the machine. The
 * states run NOT_CONNECTED, NOT_AUTHENTICATED, READY, LOADING, then SHOWING or ERROR. The
 * Implementation fetches each page and appends its rows to one shared adapter. Scrolling near the
 * end sends LOAD_NEXT, which fetches further pages while a PaginatedResult's total says more
 * remain. The field result holds the request in flight, and a non-null value blocks another page
 * load.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResultFragment<ResultType> extends Fragment {

    /**
     * Argument keys. newInstance stores the request parameters, the empty-list message resource
     * and the Implementation under them, and onCreate, onCreateView and getParams read them back.
     */
    public static final String ARG_PARAMS = "Params";
    public static final String ARG_MSG_WHEN_EMPTY_RES_ID = "MsgWhenEmptyResId";
    public static final String ARG_IMPLEMENTATION = "Implementation";

    /**
     * Keeps all three inputs in the fragment's arguments, so they come back when Android recreates
     * the fragment; this is why Implementation must be Serializable. params is handed unchanged to
     * every performRequest call.
     */
    public static <ResultType> RequestResultFragment newInstance(Bundle params, int msgWhenEmptyResId, Implementation<ResultType> implementation) {
        Bundle args = new Bundle();
        args.putBundle(ARG_PARAMS, params);
        args.putInt(ARG_MSG_WHEN_EMPTY_RES_ID, msgWhenEmptyResId);
        args.putSerializable(ARG_IMPLEMENTATION, implementation);

        RequestResultFragment<ResultType> fragment = new RequestResultFragment<>();
        fragment.setArguments(args);
        return fragment;
    }

    private static final Logger logger = LoggerFactory.getLogger(RequestResultFragment.class);

    private Implementation<ResultType> implementation;
    private Smarty smarty;
    private AuthenticationListener authenticationListener;
    private ConnectionListener connectionListener;
    /**
     * Every UI change goes through this machine. Scrolling, reload, listener callbacks and request
     * callbacks all call handleEvent, and the handler from createEventHandler reacts by state.
     */
    private StateMachine<State, EventType> stateMachine;

    private ProgressBar progressBar;
    private View layoutResult;
    private ListView listView;
    private TextView listViewEmpty;
    private ViewGroup layoutError;
    private TextView textError;

    private ErrorPrinter errorPrinter;
    /**
     * One adapter shared with Implementation.presentResult. Each page's rows are appended to it,
     * and while more pages remain its last row is the loading indicator.
     */
    private PreferencesArrayAdapter listAdapter;

    /**
     * Rows per page, and how close to the end the user must scroll before the next page is asked
     * for. With 25 rows loaded, onScroll asks once the first visible index plus the visible count
     * reaches 20.
     */
    private final int pageSize = 15;
    private final int visibleItemsLoadingThreshold = 5;
    /**
     * Zero-based index of the last page requested. It is reset to 0 on each LOADING entry and
     * raised only after a further page's request exists.
     */
    private int page;
    /**
     * Set from a PaginatedResult and 0 for any other result. Page p has a successor only while (p
     * + 1) * 15 is below it: for 40 results, pages 0, 1 and 2 are fetched, then 45 >= 40 stops.
     */
    private int totalNumberOfResults;
    /**
     * Request in flight, or null when there is none. In SHOWING a non-null value blocks LOAD_NEXT,
     * so only one page request runs at a time.
     */
    private PendingResult<ResultType> result;

    public RequestResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners are only created here. They are registered in onCreateView, once the state
        // machine they call exists.
        implementation = (Implementation) getArguments().getSerializable(ARG_IMPLEMENTATION);
        smarty = SmartyProvider.getInstance().getSmarty();
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smarty_fragment_request_result, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.smarty__fragment_leaderboard__progressbar);
        layoutResult = view.findViewById(R.id.smarty__fragment_leaderboard__layout_result);
        listView = (ListView) view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        layoutError = (ViewGroup) view.findViewById(R.id.smarty__fragment_leaderboard__layout_error);
        textError = (TextView) view.findViewById(R.id.smarty__fragment_leaderboard__text_error);

        // All panels start hidden, and the state entered at start decides which one becomes
        // visible.
        progressBar.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        // The adapter starts empty and presentResult fills it.
        List<PreferencesItem> items = new ArrayList<>();
        listAdapter = new PreferencesArrayAdapter(getActivity(), items);
        listView.setAdapter(listAdapter);

        listViewEmpty = (TextView) view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders_empty);
        // Uses the message resource from the arguments, or the short "no results" string when the
        // key is absent.
        listViewEmpty.setText(getArguments().getInt(ARG_MSG_WHEN_EMPTY_RES_ID, R.string.smarty__common__text_no_results_short));
        listView.setEmptyView(listViewEmpty);

        // A click is passed to the clicked item's own listener if it has one. The callback handed
        // over lets the item refresh the list after changing its data.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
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

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItemIdx, int visibleItemCount, int totalItemCount) {
                // Skipped when nothing is visible. Example: 25 rows, first visible 13 and 8
                // visible gives an end of 21 >= 20, so LOAD_NEXT is sent; SHOWING ignores it while
                // a page is loading or none remain.
                if (visibleItemCount > 0) {
                    int visibleItemsEndIdx = firstVisibleItemIdx + visibleItemCount;
                    boolean firstVisibleItemsLoadingThresholdIsVisible = visibleItemsEndIdx >= (totalItemCount - visibleItemsLoadingThreshold);
                    if (firstVisibleItemsLoadingThresholdIsVisible) {
                        stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                    }
                }
            }
        });

        errorPrinter = new ErrorPrinter(view.getContext());

        // The starting state mirrors Smarty now: not connected, connected but not logged in, or
        // READY, which moves straight on to LOADING.
        State initialState;
        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {
                initialState = State.READY;
            } else {
                initialState = State.NOT_AUTHENTICATED;
            }
        } else {
            initialState = State.NOT_CONNECTED;
        }

        // The machine must exist before the listeners are added, because their callbacks call
        // handleEvent. start comes last, so the first state's entry runs with the views and
        // listeners in place.
        stateMachine = new StateMachine<>(this, createEventHandler());
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        stateMachine.start(initialState);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The exit event goes in before the listeners are removed, so the current state can hide
        // its views and cancel a pending request.
        stateMachine.handleEvent(Event.exitEvent());
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
        super.onDestroyView();
    }

    /**
     * Starts over from page 0. READY, SHOWING and ERROR move to LOADING, while LOADING goes
     * through READY so its exit cancels the old request.
     */
    public void reload() {
        stateMachine.handleEvent(Event.createEvent(EventType.RELOAD, this, null));
    }

    public Bundle getParams() {
        return getArguments().getBundle(ARG_PARAMS);
    }

    /**
     * NOT_CONNECTED and NOT_AUTHENTICATED show waiting or error views. READY passes straight on,
     * LOADING fetches page 0, SHOWING lists rows and loads more, and ERROR shows a message until
     * RELOAD.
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
     * Besides these types, the handler receives the machine's entry and exit events, which it
     * tests with isEnter and isExit before looking at the type.
     */
    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        LOAD_NEXT,
        RELOAD,
        REQUEST_SUCCESSFUL,
        REQUEST_ERROR
    }

    /**
     * performRequest may return null for page 0, which shows SHOWING with a null result; for later
     * pages a null return throws. presentResult runs once per page and adds that page's rows to
     * the adapter.
     */
    public interface Implementation<ResultType> extends Serializable {

        PendingResult<ResultType> performRequest(Smarty smarty, int page, int pageSize, Bundle params);

        void presentResult(Smarty smarty, ResultType result, PreferencesArrayAdapter listAdapter, Listener listener);

    }

    /**
     * presentResult receives whatever AndroidUtils.getFragmentParent returns for this type.
     */
    public interface Listener<ResultType> {

        void onRequestResultFragmentFinish(Object result);

    }

    @NonNull
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {

            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                Command<State, EventType> cmd;

                // Checked before the per-state switch, so connection loss and logout act from
                // every state. This includes LOADING and SHOWING, whose exits cancel the pending
                // request.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    cmd = Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    cmd = Command.switchState(State.NOT_AUTHENTICATED, null);
                } else {
                    switch (state) {
                        case NOT_CONNECTED: {
                            if (event.isEnter()) {
                                Error error = Error.createConnectionError();
                                layoutError.setVisibility(View.VISIBLE);
                                textError.setText(errorPrinter.print(error));
                                cmd = Command.noop();
                            } else if (event.isExit()) {
                                layoutError.setVisibility(View.GONE);
                                cmd = Command.noop();
                            } else if (event.getType() == EventType.CONNECTION) {
                                cmd = Command.switchState(State.NOT_AUTHENTICATED, null);
                            } else {
                                cmd = Command.unexpectedEvent(state, event);
                            }
                        }
                        break;
                        case NOT_AUTHENTICATED: {
                            if (event.isEnter()) {
                                // No authentication error means login is still pending, so a
                                // spinner shows; otherwise the error is printed. The choice is
                                // made once, on entry.
                                Error error = smarty.getAuthenticationError();
                                if (error == null) {
                                    progressBar.setVisibility(View.VISIBLE);
                                } else {
                                    layoutError.setVisibility(View.VISIBLE);
                                    textError.setText(errorPrinter.print(error));
                                }
                                cmd = Command.noop();
                            } else if (event.isExit()) {
                                // Exit hides both views, since entry may have shown either one.
                                progressBar.setVisibility(View.GONE);
                                layoutError.setVisibility(View.GONE);
                                cmd = Command.noop();
                            } else if (event.getType() == EventType.LOGIN) {
                                cmd = Command.switchState(State.READY, null);
                            } else {
                                cmd = Command.unexpectedEvent(state, event);
                            }
                        }
                        break;
                        case READY: {
                            if (event.isEnter()) {
                                // Entry goes straight to LOADING, so READY is only passed through:
                                // on start, on LOGIN, and on RELOAD from LOADING.
                                cmd = Command.switchState(State.LOADING, null);
                            } else if (event.isExit()) {
                                cmd = Command.noop();
                            } else if (event.getType() == EventType.RELOAD) {
                                cmd = Command.switchState(State.LOADING, null);
                            } else {
                                cmd = Command.unexpectedEvent(state, event);
                            }
                        }
                        break;
                        case LOADING: {
                            if (event.isEnter()) {
                                progressBar.setVisibility(View.VISIBLE);

                                // Every entry restarts from page 0. A null PendingResult goes to
                                // SHOWING with null data, which calls presentResult with null and
                                // sets the total to 0.
                                page = 0;
                                result = implementation.performRequest(smarty, page, pageSize, getArguments().getBundle(ARG_PARAMS));
                                if (result != null) {
                                    // Turns the outcome into an event. On failure the message is
                                    // the generic error-occurred text, a newline and the printed
                                    // error, and it becomes ERROR's data.
                                    result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {

                                        @Override
                                        public void onFinish(ResultType result, Error error) {
                                            if (error == null) {
                                                stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, result));
                                            } else {
                                                String msg = String.format(Locale.US, "%s\n%s", getString(R.string.smarty__common__dialog__text_error_occurred), errorPrinter.print(error));
                                                stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, msg));
                                            }
                                        }
                                    });
                                    cmd = Command.noop();
                                } else {
                                    cmd = Command.switchState(State.SHOWING, null);
                                }
                            } else if (event.isExit()) {
                                // Cancels a request still running and clears the field, which
                                // SHOWING's LOAD_NEXT check reads as no request in flight.
                                progressBar.setVisibility(View.GONE);
                                if (result != null) {
                                    if (!result.isDone()) {
                                        result.cancel();
                                    }
                                }
                                result = null;
                                cmd = Command.noop();
                            } else if (event.getType() == EventType.REQUEST_SUCCESSFUL) {
                                // The first page's result travels as event data into SHOWING's
                                // entry.
                                cmd = Command.switchState(State.SHOWING, event.getData());
                            } else if (event.getType() == EventType.REQUEST_ERROR) {
                                cmd = Command.switchState(State.ERROR, event.getData());
                            } else if (event.getType() == EventType.RELOAD) {
                                // Through READY, which loads again: exit cancels this request.
                                cmd = Command.switchState(State.READY, null);
                            } else {
                                cmd = Command.unexpectedEvent(state, event);
                            }
                        }
                        break;
                        case SHOWING: {
                            if (event.isEnter()) {
                                ResultType result = (ResultType) event.getData();
                                implementation.presentResult(smarty, result, listAdapter, AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));
                                layoutResult.setVisibility(View.VISIBLE);

                                // Only a PaginatedResult turns on further pages. Any other or null
                                // result sets the total to 0, so LOAD_NEXT never fetches.
                                boolean isPaginatedResult = result != null && result instanceof PaginatedResult;
                                if (isPaginatedResult) {
                                    PaginatedResult paginatedResult = (PaginatedResult) result;
                                    totalNumberOfResults = paginatedResult.getTotalNumberOfResults();
                                    // Example: 40 results after page 0 gives 15 < 40, so the
                                    // indicator row is appended as the last item.
                                    boolean needToLoadMoreElements = (page + 1) * pageSize < totalNumberOfResults;
                                    if (needToLoadMoreElements) {
                                        PreferencesItem loadingIndicatorItem = createLoadingIndicatorItem(listAdapter.getContext());
                                        listAdapter.add(loadingIndicatorItem);

                                        // If the indicator is already on screen, as with a short
                                        // list, the next page is asked for at once instead of
                                        // waiting for a scroll.
                                        boolean loadingIndicatorIsVisible = listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicatorItem);
                                        if (loadingIndicatorIsVisible) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                        }
                                    }
                                } else {
                                    totalNumberOfResults = 0;
                                }
                                cmd = Command.noop();
                            } else if (event.isExit()) {
                                // Empties the adapter, so a later SHOWING entry starts with a
                                // fresh list.
                                listAdapter.clear();
                                if (result != null) {
                                    if (!result.isCancelled()) {
                                        result.cancel();
                                    }
                                    result = null;
                                }
                                layoutResult.setVisibility(View.GONE);
                                cmd = Command.noop();
                            } else {
                                if (event.getType() == EventType.LOAD_NEXT) {
                                    // A non-null result means a page request is running. This
                                    // check and the page bound together allow at most one request
                                    // and stop after the last page.
                                    boolean loading = result != null;
                                    boolean needToLoadMoreElements = !loading && (page + 1) * pageSize < totalNumberOfResults;

                                    if (needToLoadMoreElements) {

                                        // Asks for page + 1 but raises page only once a non-null
                                        // request exists, so a throw leaves page unchanged.
                                        result = implementation.performRequest(smarty, page + 1, pageSize, getArguments().getBundle(ARG_PARAMS));
                                        if (result == null) {
                                            throw new RuntimeException("Failed to perform request. Result is null. implementationClass: " + implementation.getClass().getName() + ", page: " + page + ", pageSize: " + pageSize + ", args: " + getArguments().getBundle(ARG_PARAMS) + ", smarty: " + smarty);
                                        }
                                        page++;

                                        // Same outcome handling as in LOADING, but here success
                                        // stays in SHOWING and appends the page.
                                        result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {

                                            @Override
                                            public void onFinish(ResultType result, Error error) {
                                                if (error == null) {
                                                    stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, result));
                                                } else {
                                                    String msg = String.format(Locale.US, "%s\n%s", getString(R.string.smarty__common__dialog__text_error_occurred), errorPrinter.print(error));
                                                    stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, msg));
                                                }
                                            }
                                        });
                                    }
                                    cmd = Command.noop();
                                } else if (event.getType() == EventType.REQUEST_SUCCESSFUL) {
                                    // Clears the field first, so a LOAD_NEXT sent below can start
                                    // the following page. The local result below shadows it.
                                    result = null;

                                    ResultType result = (ResultType) event.getData();

                                    // Drop the loading indicator before appending the next page
                                    PreferencesItem lastPreferencesItem = listAdapter.getItem(listAdapter.getCount() - 1);
                                    // The last row is the indicator: a page is requested only when
                                    // the same bound that appended the indicator held, so it is
                                    // still at the end.
                                    listAdapter.remove(lastPreferencesItem);

                                    implementation.presentResult(smarty, result, listAdapter, AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));

                                    // page is already the index just loaded. Example: 40 total
                                    // after page 1 gives 30 < 40, so a new indicator is added;
                                    // after page 2, 45 >= 40 leaves none.
                                    boolean needToLoadMoreElements = (page + 1) * pageSize < totalNumberOfResults;
                                    if (needToLoadMoreElements) {
                                        PreferencesItem loadingIndicatorItem = createLoadingIndicatorItem(listAdapter.getContext());
                                        listAdapter.add(loadingIndicatorItem);

                                        boolean loadingIndicatorIsVisible = listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicatorItem);
                                        if (loadingIndicatorIsVisible) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                        }
                                    }
                                    cmd = Command.noop();
                                } else if (event.getType() == EventType.REQUEST_ERROR) {
                                    // A failed later page replaces the whole list with the error
                                    // view, because SHOWING's exit clears the adapter.
                                    result = null;
                                    cmd = Command.switchState(State.ERROR, event.getData());
                                } else if (event.getType() == EventType.RELOAD) {
                                    // Goes straight to LOADING, where page restarts at 0;
                                    // SHOWING's exit clears the list first.
                                    cmd = Command.switchState(State.LOADING, null);
                                } else {
                                    cmd = Command.unexpectedEvent(state, event);
                                }
                            }
                        }
                        break;
                        case ERROR: {
                            if (event.isEnter()) {
                                layoutError.setVisibility(View.VISIBLE);
                                // The data is the formatted message built in the finish callbacks.
                                String errorMsg = (String) event.getData();
                                textError.setText(errorMsg);
                                cmd = Command.noop();
                            } else if (event.isExit()) {
                                layoutError.setVisibility(View.GONE);
                                cmd = Command.noop();
                            } else if (event.getType() == EventType.RELOAD) {
                                cmd = Command.switchState(State.LOADING, null);
                            } else {
                                cmd = Command.unexpectedEvent(state, event);
                            }
                        }
                        break;
                        default: {
                            cmd = Command.unexpectedState(state);
                        }
                    }
                }

                return cmd;
            }

        };
    }

    /**
     * Builds the spinner row appended after the latest page while more remain. It carries no text.
     */
    private PreferencesItem createLoadingIndicatorItem(Context context) {
        return new PreferencesItem(true,
                new ActivityIndicatorItemViewProvider(new ActivityIndicatorItemViewProvider.DataProvider() {

                    @Override
                    public String getText() {
                        return "";
                    }

                }),
                null);
    }

    /**
     * Connection and loss become CONNECTION and CONNECTION_LOST events. A failed attempt sends
     * nothing, so NOT_CONNECTED stays as it is.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {

            @Override
            public void onConnection(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {

            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }

        };
    }

    /**
     * Login and logout become LOGIN and LOGOUT events. A login error sends nothing, so the
     * NOT_AUTHENTICATED view set on entry is not updated.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {

            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {

            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }

        };
    }

}
