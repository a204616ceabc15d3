/*
 * Sends SmartFox requests one at a time: send queues a request with its listener and starts it
 * only when none is pending. The pending request is marked by a non-null onRequestListener, a
 * wrapper that passes the outcome to the caller's listener and then moves on to the next queued
 * request. Server events of the given types reach the EventHandler through a
 * SmartFoxSyncedEventListener, and only while a request is pending; the handler settles it by
 * calling that wrapper. The default Sender just calls smartFox.send, and setSender can replace it.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;

/**
 * SmartFoxSyncRequest send only one request at a time, all other requests wait in queue until complete
 */
class SmartFoxSyncRequest {
    private static final Logger logger = LoggerFactory.getLogger(SmartFoxSyncRequest.class);

    private SmartFox smartFox;
    private IEventListener smartFoxListener;
    private OnRequestListener onRequestListener;
    private Queue<Pair<IRequest, OnRequestListener>> queue;

    private EventHandler eventHandler;
    private Sender sender;
    private EventLoop.Handler handler;

    /**
     * @param handler event loop
     * @param eventTypes {@link sfs2x.client.core.SFSEvent event types}
     */
    public SmartFoxSyncRequest(SmartFox smartFox, EventLoop.Handler handler, List<String> eventTypes) {
        this.smartFox = smartFox;
        queue = new LinkedList<>();
        this.handler = handler;

        this.sender = new Sender() {
            @Override
            public void sendRequest(SmartFox smartFox, IRequest request, OnRequestListener onRequestListener) {
                smartFox.send(request);
            }
        };
        // handler must be assigned before this call because the wrapping listener copies it, and
        // the wrapper records the constructor's thread as the one it dispatches on directly.
        smartFoxListener = createSmartFoxListener();
        for (String eventType : eventTypes) {
            this.smartFox.addEventListener(eventType, smartFoxListener);
        }
    }

    public void send(IRequest request, OnRequestListener onRequestListener) {
        queue.add(new Pair<IRequest, OnRequestListener>(request, onRequestListener));
        // If a request is already pending, this one waits in the queue until onSendFinished picks
        // it up.
        if (!isSending()) {
            sendNext();
        }
    }

    private boolean isSending() {
        return onRequestListener != null;
    }

    private void sendNext() {
        if (queue.size() == 0) return;
        if (isSending()) return;

        Pair<IRequest, OnRequestListener> pair = queue.remove();
        sendRequest(pair.first, pair.second);
    }

    private void sendRequest(final IRequest request, final OnRequestListener listener) {
        // Set before sending so that a Sender or event that answers synchronously already finds
        // the request pending.
        this.onRequestListener = new OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received success response. request: {}, response: {}", request.toString(), params.getDump(true));
                }
                if (listener != null) {
                    listener.onRequestSuccess(params);
                }
                // Runs after the caller's listener, so a send made inside that callback is queued
                // behind rather than started in parallel, and is then sent by onSendFinished.
                onSendFinished();
            }

            @Override
            public void onRequestFailed(Error error) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Received error response. request: {}, error: {}", request.toString(), error);
                }
                if (listener != null) {
                    listener.onRequestFailed(error);
                }
                onSendFinished();
            }
        };
        if (logger.isTraceEnabled()) {
            logger.trace("Send request. dump: {}", request.toString());
        }
        if (sender != null) {
            sender.sendRequest(smartFox, request, onRequestListener);
        } else {
            logger.error("Sender is null.");
            // With no Sender the request fails at once and the queue moves on to the next one.
            onRequestListener.onRequestFailed(Error.createInternalError());
        }
    }

    private void onSendFinished() {
        // Cleared first because sendNext does nothing while a request is pending.
        onRequestListener = null;
        sendNext();
    }

    private IEventListener createSmartFoxListener() {
        return new SmartFoxSyncedEventListener(handler, new IEventListener() {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException {
                // Events arriving with no pending request or with no EventHandler set are dropped,
                // so without an EventHandler no event can settle a request.
                if (isSending() && eventHandler != null) {
                    eventHandler.handleEvent(baseEvent.getType(), baseEvent.getArguments(), onRequestListener);
                }
            }
        });
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface Sender {
        void sendRequest(SmartFox smartFox, IRequest request, OnRequestListener onRequestListener);
    }

    public interface EventHandler {
        void handleEvent(String type, Map<String, Object> params, OnRequestListener requestListener);
    }

    public interface OnRequestListener {
        void onRequestSuccess(ISFSObject params);

        void onRequestFailed(Error error);
    }
}
