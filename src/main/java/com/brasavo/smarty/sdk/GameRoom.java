/*
 * Keeps a client-side view of a game room on top of Room by reading the room's SmartFox variables
 * for the game state, the starting player, the ready countdown and each user's resources-loaded
 * flag. The constructor takes the initial state and starting player from those variables.
 * onSmartFoxRoomVariablesUpdate re-reads them as they change and fans the changes out to four
 * Listeners sets, while onSmartFoxExtensionRequest turns "game.room.msg" commands into message
 * callbacks. Outgoing traffic either sets private room variables keyed by the local user's id or
 * sends "game.room.msg" and "game.room.pong" extension requests, both gated on the current state.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

public class GameRoom extends Room
{
	//<editor-fold defaultstate="collapsed" desc="Enums">
	public enum State
	{
		WAITING_FOR_PLAYERS_READY,
		PLAYING,
		FINISHED;

		/**
		 * Maps a numeric id onto the constant at that ordinal, so the declaration order above
		 * decides the mapping: 0 is WAITING_FOR_PLAYERS_READY, 1 is PLAYING and 2 is FINISHED. A
		 * null, negative or too-large id such as 3 falls back to FINISHED, so the result is never
		 * null.
		 */
		static State getSafelyFromId(Integer id)
		{
			return (id != null && id >= 0 && id < values().length) ? values()[id] : FINISHED;
		}

	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constants">
	static final String ROOM_VARIABLE_STATE = "state";
	static final String ROOM_VARIABLE_READY_COUNTER = "readyCounter";
	/**
	 * This is a per-user name that String.format fills with the user id; for example, id 7 gives
	 * "ready_7".
	 */
	static final String ROOM_VARIABLE_READY = "ready_%d";
	static final String ROOM_VARIABLE_RESOURCES_LOADED = "resLoaded_%d";
	/**
	 * Must equal the literal start of ROOM_VARIABLE_RESOURCES_LOADED, because the variable-update
	 * handler matches names with it and parses the user id from what follows.
	 */
	static final String ROOM_VARIABLE_RESOURCES_LOADED_PREFIX = "resLoaded_";
	static final String ROOM_VARIABLE_STARTING_PLAYER = "startingPlayer";

	private static final Logger logger = LoggerFactory.getLogger(GameRoom.class);
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Variables">
	private State state;
	/**
	 * Null while the room has no startingPlayer variable.
	 */
	private Integer startingPlayerId;
	private Listeners<StateListener> stateListeners;
	private Listeners<CountdownListener> countdownListeners;
	private Listeners<UserResourcesLoadedListener> userResourcesLoadedListeners;
	private Listeners<MessageListener> messageListeners;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constructors">
	GameRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom)
	{
		super(smarty, sfsRoom);
		// A missing state variable yields null, which getSafelyFromId turns into FINISHED.
		this.state = State.getSafelyFromId(Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STATE, null));
		this.startingPlayerId = Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STARTING_PLAYER, null);
		// Each listener set is created with this room as its constructor argument.
		this.stateListeners = new Listeners<>(this);
		this.countdownListeners = new Listeners<>(this);
		this.userResourcesLoadedListeners = new Listeners<>(this);
		this.messageListeners = new Listeners<>(this);
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Methods">
	//<editor-fold defaultstate="collapsed" desc="Public Methods">
	public State getState()
	{
		return state;
	}

	public boolean isMeStarts()
	{
		User startingPlayer = getStartingPlayer();
		// Returns false when no starting player is known or its id matches no user in the room;
		// otherwise it compares that user with the local user taken from smarty.
		return (startingPlayer != null && startingPlayer.equals(smarty.getMySelf()));
	}

	public User getStartingPlayer()
	{
		return (startingPlayerId != null ? getUserById(startingPlayerId.intValue()) : null);
	}

	void sendReady()
	{
		logger.debug("Send ready. gameRoom: {}, smarty: {}", this, smarty);
		// Locale.US keeps the id formatted with ASCII digits whatever the default locale is; the
		// variable is marked private before the request is sent.
		SFSRoomVariable readyVariable = new SFSRoomVariable(String.format(Locale.US, ROOM_VARIABLE_READY, smarty.getMySelf().getId()), Boolean.valueOf(true));
		readyVariable.setPrivate(true);
		smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(readyVariable), getSfsRoom()));
	}

	Integer getCountdownValue()
	{
		RoomVariable var = getSfsRoom().getVariable(ROOM_VARIABLE_READY_COUNTER);
		// Null when the room has no counter variable, for instance after it has been removed.
		return (var != null ? var.getIntValue() : null);
	}

	boolean containsCountdownListener(CountdownListener listener)
	{
		return countdownListeners.containsListener(listener);
	}

	void addCountdownListener(CountdownListener listener)
	{
		countdownListeners.addListener(listener);
	}

	void removeCountdownListener(CountdownListener listener)
	{
		countdownListeners.removeListener(listener);
	}

	private void notifyCountdownTick()
	{
		// The counter value is used only for the log line, null once the variable was removed.
		// Listeners get the room and read the value themselves.
		final Integer readyCounter = getCountdownValue();
		logger.debug("Notify countdown tick. counter: {}, this: {}, smarty: {}", readyCounter, this, smarty);
		countdownListeners.notifyListeners(new Listeners.Notifier<CountdownListener>()
		{
			@Override
			public void notify(CountdownListener listener)
			{
				// Listeners receive only the room and read the current value through
				// getCountdownValue.
				listener.onTick(GameRoom.this);
			}
		});
	}

	public boolean isUserResourcesLoaded(User user)
	{
		// For user id 12 the variable is "resLoaded_12"; a missing variable counts as not loaded.
		String varName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, user.getId());
		RoomVariable var = getSfsRoom().getVariable(varName);
		return (var != null ? var.getBoolValue() : false);
	}

	public void setMyResourcesLoaded()
	{
		logger.debug("Set resources loaded. gameRoom: {}, smarty: {}", this, smarty);
		// Uses the same name scheme as isUserResourcesLoaded, keyed by the local user's id.
		String varName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, smarty.getMySelf().getId());
		SFSRoomVariable resourcesLoadedVariable = new SFSRoomVariable(varName, Boolean.valueOf(true));
		resourcesLoadedVariable.setPrivate(true);
		smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(resourcesLoadedVariable), getSfsRoom()));
	}

	public boolean containsUserResourcesLoadedListener(UserResourcesLoadedListener listener)
	{
		return userResourcesLoadedListeners.containsListener(listener);
	}

	public void addUserResourcesLoadedListener(UserResourcesLoadedListener listener)
	{
		userResourcesLoadedListeners.addListener(listener);
	}

	public void removeUserResourcesLoadedListener(UserResourcesLoadedListener listener)
	{
		userResourcesLoadedListeners.removeListener(listener);
	}

	private void notifyUserResourcesLoaded(final User user)
	{
		logger.debug("Notify user resources loaded. user: {}, this: {}, smarty: {}", user, this, smarty);
		userResourcesLoadedListeners.notifyListeners(new Listeners.Notifier<UserResourcesLoadedListener>()
		{
			@Override
			public void notify(UserResourcesLoadedListener listener)
			{
				listener.onUserResourcesLoaded(GameRoom.this, user);
			}
		});
	}

	public void sendMessage(Data message)
	{
		// The null is cast to List<User> to select the Collection overload; null recipients means
		// no "recs" entry is added.
		sendMessage(message, (List<User>)null);
	}

	public void sendMessage(Data message, User recipient)
	{
		// A null recipient leaves the list null, which gives the same no-recipients request as the
		// one-argument form.
		ArrayList<User> recipients = null;
		if (recipient != null)
		{
			recipients = new ArrayList<>();
			recipients.add(recipient);
		}
		sendMessage(message, recipients);
	}

	public void sendMessage(Data message, Collection<User> recipients)
	{
		// Messages go out only in PLAYING; in any other state nothing is sent and only a warning
		// is logged. state is never null here because getSafelyFromId never returns null.
		if (state.equals(State.PLAYING))
		{
			ISFSObject params = new SFSObject();
			// The room id travels inside params, while the request's own room argument is null.
			params.putInt("room", getId());
			params.putSFSObject("msg", message.getSfsObject());
			if (recipients != null)
			{
				// Recipient ids are added under "recs" only when a collection is given.
				params.putIntArray("recs", toSFSUsersIds(recipients));
			}
			ExtensionRequest request = new ExtensionRequest("game.room.msg", params, null, false);
			smarty.getSmartFox().send(request);
		}
		else
		{
			logger.warn("Failed to send message. Game isn't started.");
		}
	}

	void sendPong()
	{
		// Pongs are sent while the room is waiting for players or playing, and never once it is
		// FINISHED.
		if (Objects.equal(state, State.WAITING_FOR_PLAYERS_READY) || Objects.equal(state, State.PLAYING))
		{
			ISFSObject params = new SFSObject();
			ExtensionRequest request = new ExtensionRequest("game.room.pong", params, null, false);
			smarty.getSmartFox().send(request);
		}
		else
		{
			logger.warn("Failed to send game pong.");
		}
	}

	@Override
	void onSmartFoxRoomVariablesUpdate(BaseEvent event)
	{
		// changedVars holds the names of the variables that the event reports as changed.
		List<String> changedVars = (List<String>)event.getArguments().get("changedVars");
		// The starting player is refreshed before the state branch, so state listeners that call
		// getStartingPlayer or isMeStarts see the new value when both variables change in one
		// event.
		if (changedVars.indexOf(ROOM_VARIABLE_STARTING_PLAYER) != -1)
		{
			this.startingPlayerId = Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STARTING_PLAYER, null);
		}
		if (changedVars.indexOf(ROOM_VARIABLE_STATE) != -1)
		{
			this.state = State.getSafelyFromId(Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STATE, null));
			notifyStateChange();
		}
		if (changedVars.indexOf(ROOM_VARIABLE_READY_COUNTER) != -1)
		{
			// Fires after any state change in the same event has already been applied.
			notifyCountdownTick();
		}
		for (String var : changedVars)
		{
			// For "resLoaded_5", the suffix "5" is parsed as user id 5.
			if (var.startsWith(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX))
			{
				// Removed variables are also reported as changed, so checking that the variable
				// still exists keeps a removal from firing the loaded callback.
				boolean varExist = getSfsRoom().getVariable(var) != null;
				if (varExist)
				{
					// A non-numeric suffix makes Integer.valueOf throw NumberFormatException out
					// of this handler.
					int userId = Integer.valueOf(var.substring(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX.length(), var.length()));
					User user = getUserById(userId);
					if (user != null)
					{
						notifyUserResourcesLoaded(user);
					}
					else
					{
						logger.error("Invalid userId. varName: {}", var);
					}
				}
			}
		}
	}

	@Override
	void onSmartFoxExtensionRequest(String cmd, ISFSObject params)
	{
		// Any command other than "game.room.msg" is only logged as unknown.
		if (cmd.equals("game.room.msg"))
		{
			ISFSObject message = params.getSFSObject("msg");
			Integer senderId = params.getInt("sender");
			if (message == null)
			{
				// The isErrorEnabled check avoids building the full dump when error logging is
				// off.
				if (logger.isErrorEnabled())
				{
					logger.error("Invalid message. Message param is missing. obj: {}", params.getDump(true));
				}
			}
			else
			{
				Data msg = new Data(message);
				if (senderId == null)
				{
					if (logger.isErrorEnabled())
					{
						logger.error("Invalid message. Sender param is missing. obj: {}", params.getDump(true));
					}
				}
				else
				{
					// The sender must be a user of this room; an unknown id is logged and the
					// message is dropped.
					User sender = getUserById(senderId);
					if (sender != null)
					{
						notifyMessage(msg, sender);
					}
					else
					{
						logger.error("Unknown sender. id: {}", senderId);
					}
				}
			}
		}
		else
		{
			logger.error("Unknown command. cmd: {}, roomId: {}, roomName: {}", cmd, getSfsRoom().getId(), getSfsRoom().getName());
		}
	}

	public boolean containsStateListener(StateListener listener)
	{
		return stateListeners.containsListener(listener);
	}

	public void addStateListener(StateListener listener)
	{
		stateListeners.addListener(listener);
	}

	public void removeStateListener(StateListener listener)
	{
		stateListeners.removeListener(listener);
	}

	private void notifyStateChange()
	{
		// state is set in the constructor and before each call to this method, so calling toString
		// on it here never meets null.
		logger.debug("Notify state change. gameRoomName: {}, state: {}", getName(), state.toString());
		stateListeners.notifyListeners(new Listeners.Notifier<StateListener>()
		{
			@Override
			public void notify(StateListener listener)
			{
				listener.onStateChange(GameRoom.this);
			}
		});
	}

	public boolean containsMessageListener(MessageListener listener)
	{
		return messageListeners.containsListener(listener);
	}

	public void addMessageListener(MessageListener listener)
	{
		messageListeners.addListener(listener);
	}

	public void removeMessageListener(MessageListener listener)
	{
		messageListeners.removeListener(listener);
	}

	private void notifyMessage(final Data message, final User sender)
	{
		messageListeners.notifyListeners(new Listeners.Notifier<MessageListener>()
		{
			@Override
			public void notify(MessageListener listener)
			{
				listener.onMessage(GameRoom.this, message, sender);
			}
		});
	}
	//</editor-fold>
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Interfaces">
	public interface StateListener
	{
		public void onStateChange(GameRoom gameRoom);
	}

	/**
	 * This interface is package-private, unlike the other listener interfaces, so only code in
	 * this package can register for ticks.
	 */
	interface CountdownListener
	{
		public void onTick(GameRoom gameRoom);
	}

	public interface UserResourcesLoadedListener
	{
		public void onUserResourcesLoaded(GameRoom gameRoom, User user);
	}

	public interface MessageListener
	{
		public void onMessage(GameRoom gameRoom, Data message, User sender);
	}
	//</editor-fold>

}
