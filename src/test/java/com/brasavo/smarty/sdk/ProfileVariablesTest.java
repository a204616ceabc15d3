/*
 * Starts a StandInServer on a free port for each test and stops it afterwards. Two clients log in
 * to it. The guest adds the host as a buddy, and both end up in the host's lobby. The host then
 * sets its DisplayName string variable. The test waits until three places show the new name: the
 * guest's buddy entry for the host, the host as a user in the guest's copy of the lobby room, and
 * the host's own self in its BuddyManager.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** A changed profile variable, as UserProfile sends it, reaches everyone who sees the user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileVariablesTest {
    private final StandInServer server;

    public ProfileVariablesTest() throws Exception {
        // start(0) lets the server pick a free port, read back later with getPort(). JUnit builds
        // a new instance for each test method, so each test gets its own server.
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aChangeReachesTheUserTheirRoomAndThoseWhoHaveThemAsABuddy() throws Exception {
        Smarty host = smarty(server.getPort(), ZONE, dataStore("host"));
        Smarty guest = smarty(server.getPort(), ZONE, dataStore("guest"));
        // The guest's BuddyManager must also be READY here, because addBuddy is called right after
        // this wait.
        await(() -> host.getGameManager().getState() == GameManager.State.READY && guest.getGameManager().getState() == GameManager.State.READY
                && guest.getBuddyManager().getState() == BuddyManager.State.READY);
        String hostName = host.getMySelf().getName();
        guest.getBuddyManager().addBuddy(hostName);
        host.getGameManager().createAndJoinLobby(new GameSettings(2));
        await(() -> host.getGameManager().getState() == GameManager.State.LOBBY);
        // The lobby id and password are read from the host's GameManager, so the host must already
        // be in LOBBY, which the previous await ensures.
        guest.getGameManager().joinLobby(host.getGameManager().getLobbyRoom().getId(), host.getGameManager().getLobbyRoomPassword());
        await(() -> guest.getGameManager().getState() == GameManager.State.LOBBY && guest.getBuddyManager().getBuddyByName(hostName) != null);

        PendingResult<String> result = host.getMySelf().getProfile().setStringVariable("DisplayName", "Host");
        await(result::isDone);
        // A null error means the server accepted the variable before the broadcast is checked.
        assertEquals(null, result.getError());
        await(() -> "Host".equals(guest.getBuddyManager().getBuddyByName(hostName).getProfile().getDisplayName())
                && "Host".equals(guest.getGameManager().getLobbyRoom().getUserById(host.getMySelf().getId()).getProfile().getDisplayName())
                && "Host".equals(host.getBuddyManager().getMySelf().getProfile().getDisplayName()));
    }
}
