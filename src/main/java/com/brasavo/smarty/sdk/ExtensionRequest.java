/*
 * Sends a named SmartFox extension request and turns its outcome into a success or failure
 * callback. The constructor builds a SmartFoxSyncRequest for three events and registers this
 * object as both its sender and its event handler. send passes the SFS2X request to
 * SmartFoxSyncRequest, which calls back sendRequest to transmit it and handleEvent for each
 * listened event. Replies are matched by command name: requestName followed by Success or Failed.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

class ExtensionRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {
	private static final Logger logger = LoggerFactory.getLogger(ExtensionRequest.class);

	private String requestName;
	private SmartFoxSyncRequest smartFoxRequest;
	private boolean hideParamsInLogs;

	public ExtensionRequest(String requestName, SmartFox smartFox, EventLoop.Handler handler) {
		this.requestName = requestName;

		// Besides the reply itself, logout and connectionLost are listened to so a pending request
		// fails instead of waiting.
		List<String> events = new ArrayList<String>();
		events.add("logout");
		events.add("connectionLost");
		events.add("extensionResponse");

		smartFoxRequest = new SmartFoxSyncRequest(smartFox, handler, events);
		smartFoxRequest.setSender(this);
		smartFoxRequest.setEventHandler(this);
	}

	public void send(ISFSObject params, final OnRequestListener listener) {
		if (logger.isTraceEnabled()) {
			// Lets callers keep sensitive params out of trace logs.
			if (hideParamsInLogs) {
				logger.trace("Send request. requestName: {}, params: (hidden)", requestName);
			} else {
				logger.trace("Send request. requestName: {}, params: {}", requestName, params.getDump());
			}
		}
		smartFoxRequest.send(new sfs2x.client.requests.ExtensionRequest(requestName, params), new SmartFoxSyncRequest.OnRequestListener() {
			@Override
			public void onRequestSuccess(ISFSObject params) {
				// The caller's listener may be null; results are then dropped.
				if (listener != null) {
					listener.onRequestSuccess(params);
				}
			}

			@Override
			public void onRequestFailed(Error error) {
				if (listener != null) {
					listener.onRequestFailed(error);
				}
			}
		});
	}

	@Override
	public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
		// Sending needs both a connection and a logged-in user; otherwise the listener fails at
		// once with an internal error.
		if (smartFox.isConnected()) {
			if (smartFox.getMySelf() != null) {
				smartFox.send(request);
			} else {
				logger.warn("Trying to send '{}' while not logged in.", requestName);
				if (onRequestListener != null) {
					onRequestListener.onRequestFailed(Error.createInternalError());
				}
			}
		} else {
			logger.warn("Trying to send '{}' while disconnected.", requestName);
			if (onRequestListener != null) {
				onRequestListener.onRequestFailed(Error.createInternalError());
			}
		}
	}

	@Override
	public void handleEvent(String type, Map<String, Object> args, SmartFoxSyncRequest.OnRequestListener onRequestListener) {
		if (type.equals("logout")) {
			if (onRequestListener != null) {
				onRequestListener.onRequestFailed(Error.createInternalError());
			}
		} else if (type.equals("connectionLost")) {
			if (onRequestListener != null) {
				onRequestListener.onRequestFailed(Error.createInternalError());
			}
		} else if (type.equals("extensionResponse")) {
			String command = (String) args.get("cmd");
			ISFSObject params = (ISFSObject) args.get("params");
			// For requestName "getProfile", "getProfileSuccess" succeeds and "getProfileFailed"
			// fails; any other command is ignored here.
			if (command.equals(requestName + "Success")) {
				if (onRequestListener != null) {
					onRequestListener.onRequestSuccess(params);
				}
			} else if (command.equals(requestName + "Failed")) {
				// An error object lacking a string id or object params becomes an invalid Error,
				// which reports INTERNAL_ERROR.
				ISFSObject errorObject = params.getSFSObject("error");
				if (onRequestListener != null) {
					onRequestListener.onRequestFailed(new Error(errorObject));
				}
			}
		}
	}

	public boolean isHideParamsInLogs() {
		return hideParamsInLogs;
	}

	public void setHideParamsInLogs(boolean hideParamsInLogs) {
		this.hideParamsInLogs = hideParamsInLogs;
	}

	public interface OnRequestListener {
		public void onRequestSuccess(ISFSObject params);
		public void onRequestFailed(Error error);
	}
}
