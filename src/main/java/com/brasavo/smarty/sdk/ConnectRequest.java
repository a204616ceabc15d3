/*
 * Opens a connection to the server using the synchronous request helper SmartFoxSyncRequest. The
 * request's sender and event handler are both this object. connect() packs address and port into a
 * placeholder IRequest and hands it to the helper. The helper calls sendRequest(), which refuses
 * to start if the client is already connected or connecting, and otherwise calls SmartFox.connect.
 * The outcome arrives later as a "connection" event in handleEvent(), which maps it to success or
 * a connection error on the caller's listener.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.ISmartFox;
import sfs2x.client.SmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.exceptions.SFSValidationException;
import sfs2x.client.requests.IRequest;

class ConnectRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    public interface OnConnectListener {
        void onConnectSuccess();
        void onConnectFailed(Error error);
    }

    private SmartFoxSyncRequest smartFoxRequest;
    private static final Logger logger = LoggerFactory.getLogger(ConnectRequest.class);

    public ConnectRequest(SmartFox smartFoxClient, EventLoop.Handler eventLoopHandler) {

        // The event types this request waits for. Only "connection" is listed, matching the single
        // case handled in handleEvent.
        List<String> conformingEvents = new ArrayList<String>();
        conformingEvents.add("connection");

        smartFoxRequest = new SmartFoxSyncRequest(smartFoxClient, eventLoopHandler, conformingEvents);
        // Registers this object both to send the request and to handle its events. Both must be
        // set before connect() sends anything.
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    public void connect(final String serverAddress, final int serverPort, final OnConnectListener listener) {
        // The helper's send takes an IRequest, so address and port travel inside this wrapper's
        // message content and are read back in sendRequest.
        final ConnectRequestWrapper connectRequest = new ConnectRequestWrapper(serverAddress, serverPort);

        smartFoxRequest.send(connectRequest, new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                if (listener != null) listener.onConnectSuccess();
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) listener.onConnectFailed(error);
            }
        });
    }

    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {

        if (smartFox.isConnected()) {
            logger.warn("Trying to connect while connected.");
            if (listener != null) listener.onRequestFailed(Error.createInternalError());
            return;
        }

        if (smartFox.isConnecting()) {
            logger.warn("Trying to connect while connecting.");
            if (listener != null) listener.onRequestFailed(Error.createInternalError());
            return;
        }

        // The cast holds only for requests built by connect(). Any other IRequest type would throw
        // ClassCastException here.
        ConnectRequestWrapper connectRequest = (ConnectRequestWrapper) request;
        ISFSObject content = connectRequest.getMessage().getContent();

        String address = content.getUtfString(ConnectRequestWrapper.SERVER_ADDRESS);
        int port = content.getInt(ConnectRequestWrapper.SERVER_PORT);
        logger.debug("Send connect. address: {}, port: {}, blueBox: {}", address, port, smartFox.useBlueBox());
        // Only starts the connection attempt. Success or failure is reported later through
        // handleEvent.
        smartFox.connect(address, port);
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> eventParams, SmartFoxSyncRequest.OnRequestListener listener) {

        if (eventType.equals("connection")) {
            // The literal true is boxed to Boolean.TRUE, so the result is true only when the
            // event's "success" value equals Boolean true.
            boolean success = eventParams.get("success").equals(true);

            if (success) {
                logger.trace("Connected.");
                // A connection carries no response payload, so an empty SFSObject stands in for
                // the response.
                if (listener != null) listener.onRequestSuccess(new SFSObject());
            }
            else {
                logger.trace("Connection failed.");
                if (listener != null) listener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

    /**
     * Used only to carry address and port through the request helper. Apart from getMessage, its
     * IRequest members are inert: target controller 0, no-op execute, validate and setters, and no
     * encryption.
     */
    private class ConnectRequestWrapper implements IRequest {

        public static final String SERVER_ADDRESS = "ServerAddress";
        public static final String SERVER_PORT = "ServerPort";

        private IMessage message;

        public ConnectRequestWrapper(String serverAddress, int serverPort) {
            this.message = new Message();

            ISFSObject params = new SFSObject();
            params.putUtfString(SERVER_ADDRESS, serverAddress);
            params.putInt(SERVER_PORT, serverPort);
            message.setContent(params);
        }

        @Override
        public IMessage getMessage() {
            return message;
        }

        @Override
        public int getTargetController() {
            return 0;
        }

        @Override
        public void setTargetController(int id) {

        }

        @Override
        public void execute(ISmartFox sfs) throws SFSException {

        }

        @Override
        public void validate(ISmartFox sfs) throws SFSValidationException {

        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public void setEncrypted(boolean value) {

        }
    }
}
