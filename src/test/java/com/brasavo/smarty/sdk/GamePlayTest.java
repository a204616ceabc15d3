/*
 * Two authenticated devices share one server; setup moves them through a two-player lobby and
 * automatching until both are PLAYING. Each test then wires hosts and players and drives the
 * moves. It asserts on the states each SumPlayer saw, on the finish callbacks and on the results
 * the server's command handlers recorded. start() gives b a SmartyGameRemoteHost and a a
 * GameLocalHost holding a's local player and a SmartyRemotePlayer for b, and both hosts add
 * themselves to finished, so two entries mean both sides ended. localHostOfA builds only a's host,
 * so those tests wait for one entry; the last test runs a three-player GameLocalHost with no
 * devices at all.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.example.game.SumGame;
import com.brasavo.smarty.example.game.SumGameState;
import com.brasavo.smarty.example.game.SumGameStateSerializer;
import com.brasavo.smarty.example.game.SumPlayer;
import com.brasavo.smarty.game.GameHost;
import com.brasavo.smarty.game.GameLocalHost;
import com.brasavo.smarty.game.GamePlayer;
import com.brasavo.smarty.game.SmartyGameRemoteHost;
import com.brasavo.smarty.game.SmartyLocalPlayer;
import com.brasavo.smarty.game.SmartyRemotePlayer;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.Rooms;
import standin.server.StandInServer;

/**
 * Two devices on one stand-in server play the example game: "a" is the starting player and runs
 * GameLocalHost, "b" runs SmartyGameRemoteHost. a plays 2 and b plays 3 in each of 3 rounds.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private StandInServer server;
    /** Results that reached the server: "<cmd> <userId> <score> <leaderboard or winner>". */
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private Smarty a;
    private Smarty b;
    private SumPlayer playerA;
    private SumPlayer playerB;
    /**
     * Hosts whose finish listener fired; its size tells the tests how many sides have ended.
     */
    private final List<GameHost> finished = new ArrayList<>();

    @Before
    public void twoDevicesInAGameRoom() throws Exception {
        server = new StandInServer(ZONE);
        // Both result commands are logged in one format: a command carrying "winner" is logged
        // with that flag, the other with its "identifier".
        for (final String cmd : new String[] {"game.leaderboard.submitScore", "game.match.history.report"}) {
            server.onCommand(cmd, (session, params) -> {
                reports.add(cmd + " " + session.getUserId() + " " + params.getLong("score") + " "
                        + (params.containsKey("winner") ? params.getBool("winner") : params.getUtfString("identifier")));
                return new SFSObject();
            });
        }
        server.start(0);
        a = smarty(server.getPort(), ZONE, dataStore("a"));
        b = smarty(server.getPort(), ZONE, dataStore("b"));
        // The lobby steps below need both users logged in.
        await(() -> a.isAuthenticated() && b.isAuthenticated());

        // a opens a two-player lobby, and b joins it with the room id and password a got;
        // automatching then moves both to PLAYING.
        a.getGameManager().createAndJoinLobby(new GameSettings(2));
        await(() -> a.getGameManager().getState() == GameManager.State.LOBBY);
        b.getGameManager().joinLobby(a.getGameManager().getLobbyRoom().getId(), a.getGameManager().getLobbyRoomPassword());
        await(() -> b.getGameManager().getState() == GameManager.State.LOBBY);
        a.getGameManager().startAutomatching();
        await(() -> a.getGameManager().getState() == GameManager.State.PLAYING
                && b.getGameManager().getState() == GameManager.State.PLAYING);
        // Whichever device the game room names as starting becomes a, because start() and
        // localHostOfA run GameLocalHost on a.
        if (!a.getGameManager().getGameRoom().isMeStarts()) {
            Smarty starting = b;
            b = a;
            a = starting;
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * sendGameStateDiff goes to both b's remote host and a's SmartyRemotePlayer, so both
     * directions use the same setting.
     */
    private void start(boolean sendGameStateDiff) {
        int idA = a.getMySelf().getId();
        int idB = b.getMySelf().getId();
        SumGameStateSerializer serializer = new SumGameStateSerializer();
        playerA = new SumPlayer(idA);
        playerB = new SumPlayer(idB);
        // One listener shared by both hosts, so finished collects a's host and b's host.
        GameHost.OnFinishListener onFinish = finished::add;

        SmartyGameRemoteHost remoteHost = new SmartyGameRemoteHost(b, b.getGameManager().getGameRoom(), playerB,
                new SumGameState(3, idA, idB), serializer);
        remoteHost.setSendGameStateDiff(sendGameStateDiff);
        remoteHost.setOnFinishListener(onFinish);
        remoteHost.start();

        GameRoom roomA = a.getGameManager().getGameRoom();
        SmartyRemotePlayer remotePlayer = new SmartyRemotePlayer(a, roomA, idB, serializer);
        remotePlayer.setSendGameStateDiff(sendGameStateDiff);
        GameLocalHost localHost = new GameLocalHost(new SumGame(new SumGameState(3, idA, idB)),
                Arrays.<GamePlayer>asList(new SmartyLocalPlayer(a, roomA, playerA), remotePlayer));
        localHost.setOnFinishListener(onFinish);
        localHost.start();
    }

    private void playRound() throws Exception {
        // Waits until both players are asked to move before playing, so each play lands in the
        // current round; over 3 rounds a scores 3 × 2 = 6 and b scores 3 × 3 = 9.
        await(() -> playerA.isToMove() && playerB.isToMove());
        playerA.play(2);
        playerB.play(3);
    }

    private static List<Integer> rounds(List<SumGameState> states) {
        List<Integer> rounds = new ArrayList<>();
        for (SumGameState s : states) {
            rounds.add(s.round);
        }
        return rounds;
    }

    private static SumGameState last(SumPlayer player) {
        // The newest state the player received; it throws if the player saw none.
        return player.seen.get(player.seen.size() - 1);
    }

    @Test
    public void playsEveryRoundToTheEndWithDiffs() throws Exception {
        start(true);
        for (int i = 0; i < 3; i++) {
            playRound();
        }
        await(() -> finished.size() == 2);

        // Round 0 is the starting state, followed by one state after each of the three rounds.
        assertEquals(Arrays.asList(0, 1, 2, 3), rounds(playerA.seen));
        assertEquals(Arrays.asList(0, 1, 2, 3), rounds(playerB.seen));
        for (SumPlayer p : Arrays.asList(playerA, playerB)) {
            assertEquals(6L, last(p).getPlayerScore(a.getMySelf().getId()));
            assertEquals(9L, last(p).getPlayerScore(b.getMySelf().getId()));
            // 9 beats 6, so b is the winner in both players' final view.
            assertTrue(last(p).isPlayerWinner(b.getMySelf().getId()));
        }
    }

    @Test
    public void eachDeviceReportsItsResultOnceAndLeavesTheGameRoom() throws Exception {
        start(false);
        for (int i = 0; i < 3; i++) {
            playRound();
        }
        int idA = a.getMySelf().getId();
        int idB = b.getMySelf().getId();
        Rooms rooms = server.part(Rooms.class);
        // Besides both hosts finishing, waits until the server lists neither user in a game room.
        await(() -> finished.size() == 2 && rooms.gameRoomOf(idA) == null && rooms.gameRoomOf(idB) == null);

        // Each device reports once per command: the leaderboard score with identifier "sum" and
        // the match report with its win flag. The lists are sorted so that the order of arrival
        // does not matter.
        assertEquals(sorted(Arrays.asList("game.leaderboard.submitScore " + idA + " 6 sum",
                "game.leaderboard.submitScore " + idB + " 9 sum", "game.match.history.report " + idA + " 6 false",
                "game.match.history.report " + idB + " 9 true")), sorted(reports));
        assertEquals(Arrays.asList(0, 1, 2, 3), rounds(playerB.seen));
    }

    @Test
    public void aPlayerQuitsInTheMiddleTheOtherSeesItAndTheQuitterReportsNothing() throws Exception {
        start(true);
        playRound();
        await(() -> playerA.isToMove() && playerB.isToMove());
        // b quits at the start of round 2, after one round was played, so a's score in the reports
        // is 2.
        playerB.quit();
        await(() -> finished.size() == 2 && a.getGameManager().getState() == GameManager.State.READY
                && b.getGameManager().getState() == GameManager.State.READY);

        int idB = b.getMySelf().getId();
        SumGameState end = last(playerA);
        assertTrue(end.isFinished());
        assertTrue(end.isPlayerQuitter(idB));
        assertTrue(end.isPlayerWinner(a.getMySelf().getId()));
        // b, the quitter, sends no reports; a reports its 2 points and a win.
        assertEquals(Arrays.asList("game.leaderboard.submitScore " + a.getMySelf().getId() + " 2 sum",
                "game.match.history.report " + a.getMySelf().getId() + " 2 true"), sorted(reports));
    }

    @Test
    public void connectionLostDuringPlayMarksTheLocalPlayerAsQuit() throws Exception {
        start(true);
        playRound();
        await(() -> playerA.isToMove() && playerB.isToMove());
        int idB = b.getMySelf().getId();
        // Without autoreconnect, b stays offline after the disconnect.
        b.setAutoreconnectEnabled(false);
        b.disconnect();
        await(() -> finished.size() == 2);

        // Both b's own view and a's view mark b, the device that lost its connection, as the
        // quitter.
        assertTrue(last(playerB).isPlayerQuitter(idB));
        assertTrue(last(playerA).isPlayerQuitter(idB));
    }

    /** The starting device's host, made but not yet started. */
    private GameLocalHost localHostOfA() {
        int idA = a.getMySelf().getId();
        int idB = b.getMySelf().getId();
        GameRoom roomA = a.getGameManager().getGameRoom();
        playerA = new SumPlayer(idA);
        GameLocalHost localHost = new GameLocalHost(new SumGame(new SumGameState(3, idA, idB)),
                Arrays.<GamePlayer>asList(new SmartyLocalPlayer(a, roomA, playerA),
                        new SmartyRemotePlayer(a, roomA, idB, new SumGameStateSerializer())));
        // Only a's host reports to finished, so tests using this method wait for one entry.
        localHost.setOnFinishListener(finished::add);
        return localHost;
    }

    @Test
    public void anOpponentWhoLeavesBeforeTheStartIsTheQuitter() throws Exception {
        int idA = a.getMySelf().getId();
        int idB = b.getMySelf().getId();
        GameLocalHost localHost = localHostOfA();
        // b leaves before a's host starts; waiting until a's room no longer lists b ensures b is
        // already gone when the host starts.
        b.getGameManager().cancel();
        await(() -> a.getGameManager().getGameRoom().getUserById(idB) == null);
        localHost.start();
        await(() -> finished.size() == 1);

        assertTrue(last(playerA).isPlayerQuitter(idB));
        assertTrue(last(playerA).isPlayerWinner(idA));
    }

    @Test
    public void anOpponentWhoLeavesBeforeLoadingIsWaitedForNoLonger() throws Exception {
        int idB = b.getMySelf().getId();
        GameLocalHost localHost = localHostOfA();
        localHost.start();
        // Here the host starts first and b cancels afterwards.
        b.getGameManager().cancel();
        await(() -> finished.size() == 1);

        assertTrue(last(playerA).isPlayerQuitter(idB));
    }

    @Test
    public void connectionLostBeforeTheStartMakesTheLocalPlayerTheQuitter() throws Exception {
        int idA = a.getMySelf().getId();
        GameLocalHost localHost = localHostOfA();
        // a goes offline before its host starts, and the host then marks a's own local player as
        // the quitter.
        a.setAutoreconnectEnabled(false);
        a.disconnect();
        await(() -> !a.isAuthenticated());
        localHost.start();
        await(() -> finished.size() == 1);

        assertTrue(last(playerA).isPlayerQuitter(idA));
    }

    @Test
    public void theOthersPlayOnWhenOneOfThreeQuitsLastInARound() {
        // No devices: three SumPlayers are driven directly by one GameLocalHost, whose finish is
        // the only entry in finished.
        SumPlayer p1 = new SumPlayer(1);
        SumPlayer p2 = new SumPlayer(2);
        SumPlayer p3 = new SumPlayer(3);
        // Two rounds for players 1, 2 and 3.
        GameLocalHost host = new GameLocalHost(new SumGame(new SumGameState(2, 1, 2, 3)),
                Arrays.<GamePlayer>asList(p1, p2, p3));
        host.setOnFinishListener(finished::add);
        host.start();
        p1.play(2);
        p3.play(4);
        // p2 quits as the last to move in round 0, after p1 and p3 have played.
        p2.quit();
        for (int i = 0; i < 2; i++) {
            p1.play(2);
            p3.play(4);
        }

        assertEquals(Arrays.<GameHost>asList(host), finished);
        // p1 sees round 0 twice, the second time after p2's quit, and then rounds 1 and 2.
        assertEquals(Arrays.asList(0, 0, 1, 2), rounds(p1.seen));
        // 8 matches p3's 4 in each of the two rounds; p1 gets 2 per round, so p3 wins.
        assertEquals(8L, last(p3).getPlayerScore(3));
        assertTrue(last(p3).isPlayerWinner(3));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the shared reports list keeps its own order.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
