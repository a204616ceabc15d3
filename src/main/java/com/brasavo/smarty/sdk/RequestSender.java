/*
 * Tracks outgoing Smarty extension requests by a numeric id and routes each server reply back to
 * that request's response handler. sendRequest writes the id into the request params, keeps the
 * request in requestsById and sends it through the SmartFox client. The extensionResponse listener
 * registered in the constructor reads the id back from the reply and completes the matching entry.
 * Connection and authentication callbacks either clear the pending entries or fail them with an
 * error, so the map holds only requests sent since the last login that have had no Success or
 * Failed reply yet.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Sends requests to Smarty server and dispatches their responses.
 */
class RequestSender implements ConnectionListener, AuthenticationListener {

    // logger

    private static final Logger logger = LoggerFactory.getLogger(RequestSender.class);


    // fields

    private static final String PARAM_REQUEST_ID = "requestId";

    private Smarty smarty;
    /**
     * Event loop that carries the error responses from postResponseWithError and wraps the
     * SmartFox listener.
     */
    private EventLoop.Handler handler;

    /**
     * Id handed to the next request. It restarts at 0 on each login, so ids are unique only within
     * one login session.
     */
    private int nextRequestId;
    /**
     * Requests awaiting a reply, keyed by the id sent in their params.
     */
    private SparseArray<Request> requestsById;

    private IEventListener smartFoxEventListener;


    // public methods

    public RequestSender(Smarty smarty, EventLoop.Handler handler) {
        this.smarty = smarty;
        this.handler = handler;

        nextRequestId = 0;
        requestsById = new SparseArray<>();

        // These listener registrations let connection loss, login and logout clear or fail the
        // pending requests.
        this.smarty.addConnectionListener(this);
        this.smarty.addAuthenticationListener(this);

        this.smartFoxEventListener = createSmartFoxEventListener();
        this.smarty.getSmartFox().addEventListener("extensionResponse", smartFoxEventListener);
    }

    /**
     * Either sends the request or, when the client is not connected or not authenticated, answers
     * it with an error posted to the event loop, so that error reaches the handler later and not
     * inside this call. Example: the first request after a login gets id 0 and the next gets id 1.
     */
    public void sendRequest(Request request) {

        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {

                String requestName = request.getName();
                ISFSObject requestParams = request.getParams();
                int requestId = nextRequestId++;

                if (logger.isTraceEnabled()) {
                    logger.trace("Send request. requestId: {}, request: {}", requestId, request);
                }

                // The id is written into the request's own params object, and
                // handleExtensionResponse reads it back from the reply to find this request.
                requestParams.putInt(PARAM_REQUEST_ID, requestId);
                requestsById.put(requestId, request);
                smarty.getSmartFox().send(new ExtensionRequest(requestName, requestParams));

            } else {
                // Uses the error recorded during login when there is one, and falls back to a
                // generic authentication error otherwise.
                Error error = smarty.getAuthenticationError();
                if (error == null) {
                    error = Error.createAuthenticationError();
                }
                postResponseWithError(request, error);
            }
        } else {
            postResponseWithError(request, Error.createConnectionError());
        }
    }

    /**
     * Requests answered here are never put into requestsById, so no later reply or cleanup will
     * answer them a second time.
     */
    private void postResponseWithError(final Request request, final Error error) {
        handler.postEvent(new Runnable() {
            @Override
            public void run() {
                Response response = new Response(null, error);
                if (request.getResponseHandler() != null) {
                    request.getResponseHandler().onResponse(request, response);
                }
            }
        });
    }


    // ConnectionListener

    @Override
    public void onConnection(Smarty smarty) {
        logger.trace("Connection.");
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {
        logger.trace("Connection failed");
    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.trace("Connection lost. Ignoring remaining requests.");

        notifyErrorToAwaitingRequests(Error.createConnectionError());
    }


    // AuthenticationListener

    @Override
    public void onLogin(Smarty smarty) {
        logger.trace("Login. Reset counters");
        // A new login restarts ids at 0 and drops any pending entries without calling their
        // handlers.
        nextRequestId = 0;
        requestsById.clear();
    }

    @Override
    public void onLoginError(Smarty smarty, Error error) {
        logger.trace("Login error.");
    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.trace("Logout. Ignoring remaining requests.");

        notifyErrorToAwaitingRequests(Error.createAuthenticationError());
    }


    // private methods

    private IEventListener createSmartFoxEventListener() {

        // create base SmartFox event listener as usual

        final IEventListener smartFoxListener = new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {

                // Other event types are ignored; only the reply's command name and params are
                // passed on.
                if (event.getType().equals("extensionResponse")) {
                    String command = (String) event.getArguments().get("cmd");
                    ISFSObject params = (ISFSObject) event.getArguments().get("params");

                    handleExtensionResponse(command, params);
                }
            }
        };

        // decorate it in order to ensure the event loop thread during callbacks

        return new SmartFoxSyncedEventListener(handler, smartFoxListener);
    }

    /**
     * Matches a reply to its request by the echoed id and the command name. Example: for a request
     * named "join" sent with id 5, a reply "joinSuccess" carrying requestId 5 gives a Response
     * holding the params, and "joinFailed" gives an Error built from its nested "error" object.
     * Any other command is only logged and leaves id 5 pending. Replies with no id or with an
     * unknown id are dropped without a log.
     */
    private void handleExtensionResponse(String command, ISFSObject params) {

        // try to find request that corresponds to received response

        if (params.containsKey(PARAM_REQUEST_ID)) {
            int requestId = params.getInt(PARAM_REQUEST_ID);

            Request request = requestsById.get(requestId);

            if (request != null) {
                boolean receivedResponse = false;
                boolean responseSuccess = false;
                ISFSObject responseParams = null;

                if (command.equals(request.getName() + "Success")) {
                    receivedResponse = true;
                    responseSuccess = true;
                    responseParams = params;

                } else if (command.equals(request.getName() + "Failed")) {
                    receivedResponse = true;
                    responseSuccess = false;
                    responseParams = params;

                } else {
                    logger.warn("Unexpected response. name: {}", command);
                }

                if (receivedResponse) {

                    // if received response then create and return it

                    Response response;
                    if (responseSuccess) {
                        response = new Response(responseParams, null);
                    } else {
                        response = new Response(null, new Error(responseParams.getSFSObject("error")));
                    }

                    if (logger.isTraceEnabled()) {
                        logger.trace("Received response. requestId: {}, request: {}, response: {}", requestId, request, response);
                    }

                    // The entry is removed before the handler runs. Unlike error responses, the
                    // handler is called directly here and is not posted to the event loop.
                    requestsById.remove(requestId);
                    if (request.getResponseHandler() != null) {
                        request.getResponseHandler().onResponse(request, response);
                    }
                }
            }
        }
    }

    /**
     * Answers each pending request with the same error, calling the handlers directly. It then
     * clears the map, so later replies carrying these ids are ignored.
     */
    private void notifyErrorToAwaitingRequests(Error error) {

        for (int i = 0; i < requestsById.size(); i++) {

            Request request = requestsById.valueAt(i);

            Response response = new Response(null, error);
            if (request.getResponseHandler() != null) {
                request.getResponseHandler().onResponse(request, response);
            }
        }

        requestsById.clear();
    }
}
