package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This activity is here to simplify the sending of the result of
 * {@link MatchMakingActivity} to Unity.
 * </p>
 */
public class MatchMakingActivityProxy extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivityProxy.class);

    /**
     * These codes tell onActivityResult which launch a result belongs to. Results with any other
     * code are ignored and do not close the proxy.
     */
    public static final int REQUEST_CODE_CREATE_AND_JOIN_LOBBY = 100;
    public static final int REQUEST_CODE_JOIN_LOBBY = 101;

    /**
     * <p>
     * Creates a new intent for running the {@link MatchMakingActivityProxy} with
     * {@link MatchMakingActivity#ACTION_CREATE} action.
     * </p>
     *
     * @param context   Activity context.
     * @param gameSettings Game settings for the lobby room.
     * @param inviteesIds Optional list of user ids to be sent invitations to play.
     * @return Intent to be passed to {@link Activity#startActivityForResult(Intent, int)}.
     */
    public static Intent intentForCreateAndJoinLobbyAction(Context context,
                                                           GameSettings gameSettings,
                                                           List<Integer> inviteesIds) {
        Intent i = new Intent(context, MatchMakingActivityProxy.class);
        i.setAction(MatchMakingActivity.ACTION_CREATE);

        // Read back with getSerializableExtra and cast, so GameSettings must stay Serializable.
        i.putExtra(MatchMakingActivity.EXTRA_GAME_SETTINGS, gameSettings);

        // With null invitees the extra is left out, and the proxy later reads null for
        // "InviteesIds".
        if (inviteesIds != null) {
            // putIntegerArrayListExtra requires an ArrayList.
            i.putIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS, new ArrayList<>(inviteesIds));
        }

        return i;
    }


    /**
     * <p>
     * Creates a new intent for running the {@link MatchMakingActivityProxy} with
     * {@link MatchMakingActivity#ACTION_JOIN} action.
     * </p>
     *
     * @param context        Activity context.
     * @param lobbyRoomId    Lobby room id.
     * @param lobbyRoomPassword Lobby room password. Optional.
     * @return Intent to be passed to {@link Activity#startActivityForResult(Intent, int)}.
     */
    public static Intent intentForJoinLobbyAction(Context context,
                                                  int lobbyRoomId,
                                                  String lobbyRoomPassword) {

        Intent i = new Intent(context, MatchMakingActivityProxy.class);
        i.setAction(MatchMakingActivity.ACTION_JOIN);
        i.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
        // A null password is stored as a null string extra and forwarded as null.
        i.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);

        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated by the system: the match making launched before still runs and answers here.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        // i and requestCode stay unset only for an unrecognised action, and then nothing is
        // launched.
        Intent i = null;
        int requestCode = -1;

        // Intents from both factory methods always carry an action, and this check matches them
        // against the same constants.
        if (action.equals(MatchMakingActivity.ACTION_CREATE)) {
            i = MatchMakingActivity.intentForCreateAndJoinLobbyAction(
                    this,
                    (GameSettings) intent.getSerializableExtra(MatchMakingActivity.EXTRA_GAME_SETTINGS),
                    intent.getIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS));

            requestCode = REQUEST_CODE_CREATE_AND_JOIN_LOBBY;
        } else if (action.equals(MatchMakingActivity.ACTION_JOIN)) {
            i = MatchMakingActivity.intentForJoinLobbyAction(
                    this,
                    intent.getIntExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, -1),
                    intent.getStringExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD));

            requestCode = REQUEST_CODE_JOIN_LOBBY;
        }

        // For an unknown action the proxy closes right away with no result.
        if (i != null) {
            startActivityForResult(i, requestCode);
        } else {
            logger.error("Unknown action: {}", action);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult. requestCode: {}, resultCode: {}, data: {}",
                requestCode, resultCode, data);

        // Both request codes close the proxy. Only RESULT_OK notifies Unity, so cancelled or
        // failed match making ends silently.
        if (requestCode == REQUEST_CODE_CREATE_AND_JOIN_LOBBY ||
                requestCode == REQUEST_CODE_JOIN_LOBBY) {

            if (resultCode == RESULT_OK) {
                // A missing room id arrives in Unity as the string "-1".
                int gameRoomId = data.getIntExtra(MatchMakingActivity.RESULT_OK_PARAM_GAME_ROOM_ID, -1);
                logger.debug("Game started. gameRoomId: {}", gameRoomId);

                // Notify Unity that the game started.
                UnityUtils.sendMessage("SmartySDKUnityPlugin", "GameStarted", Integer.toString(gameRoomId));
            }

            finish();
        }
    }
}
