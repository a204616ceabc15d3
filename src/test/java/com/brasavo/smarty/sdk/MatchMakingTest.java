package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Rooms;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MatchMakingTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(ZONE).start(0);
        server.part(Rooms.class).countdownStepMs = 50;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Smarty device(String name) throws Exception {
        final Smarty smarty = smarty(server.getPort(), ZONE, dataStore(name));
        waitFor(() -> smarty.getGameManager().getState() == GameManager.State.READY);
        return smarty;
    }

    @Test
    public void hostAndGuestOfOneLobbyReachOneGameRoom() throws Exception {
        final GameManager host = device("host").getGameManager();
        final GameManager guest = device("guest").getGameManager();
        host.createAndJoinLobby(new GameSettings(2));
        waitFor(() -> host.getState() == GameManager.State.LOBBY);
        guest.joinLobby(host.getLobbyRoom().getId(), host.getLobbyRoomPassword());
        waitFor(() -> guest.getState() == GameManager.State.LOBBY && host.getLobbyRoom().getJoinedUsers().size() == 2);

        host.startAutomatching();
        waitFor(() -> host.getState() == GameManager.State.PLAYING && guest.getState() == GameManager.State.PLAYING);
        assertEquals(host.getGameRoom().getId(), guest.getGameRoom().getId());
        assertTrue(host.getGameRoom().isMeStarts());
    }
}
