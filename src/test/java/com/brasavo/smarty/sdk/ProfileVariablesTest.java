package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/** The server's other refusals of profile variables (the screen test shows two), as UserProfile sends them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileVariablesTest {
    private final StandInServer server;

    public ProfileVariablesTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusesWhatTheClientShowsErrorsFor() throws Exception {
        Smarty other = smarty(server.getPort(), ZONE, dataStore("other"));
        waitFor(other::isAuthenticated);
        UserProfile others = other.getMySelf().getProfile();
        assertEquals("a@b.cd", await(others.setStringVariable("Email", "a@b.cd")));
        assertEquals("fb1", await(others.setStringVariable("FacebookId", "fb1")));
        Smarty smarty = smarty(server.getPort(), ZONE, dataStore("me"));
        waitFor(smarty::isAuthenticated);
        UserProfile profile = smarty.getMySelf().getProfile();

        Error tooLong = assertRefused(profile.setStringVariable("DisplayName", "123456789012345678901"), "validation.value_has_wrong_length");
        assertEquals(Integer.valueOf(20), tooLong.getIntParam("max"));
        assertRefused(profile.setStringVariable("Email", "A@b.cd"), "user_profile.email.already_in_use");
        assertRefused(profile.setIntVariable("Gender", 3), "validation.value_out_of_set");
        assertRefused(profile.setStringVariable("YearOfBirth", "1990"), "user_profile.variable.invalid_type");
        assertRefused(profile.setStringVariable("FacebookId", "fb1"), "user_profile.facebook.account_already_connected");

        assertEquals(null, await(others.setStringVariable("FacebookId", null)));
        assertEquals("fb1", await(profile.setStringVariable("FacebookId", "fb1")));
        assertEquals(Integer.valueOf(2), await(profile.setIntVariable("Gender", 2)));
        assertEquals(Integer.valueOf(2), profile.getGender());
    }

    @Test
    public void aChangeReachesTheUserTheirRoomAndThoseWhoHaveThemAsABuddy() throws Exception {
        Smarty host = smarty(server.getPort(), ZONE, dataStore("host"));
        Smarty guest = smarty(server.getPort(), ZONE, dataStore("guest"));
        waitFor(() -> host.getGameManager().getState() == GameManager.State.READY && guest.getGameManager().getState() == GameManager.State.READY
                && guest.getBuddyManager().getState() == BuddyManager.State.READY);
        String hostName = host.getMySelf().getName();
        guest.getBuddyManager().addBuddy(hostName);
        host.getGameManager().createAndJoinLobby(new GameSettings(2));
        waitFor(() -> host.getGameManager().getState() == GameManager.State.LOBBY);
        guest.getGameManager().joinLobby(host.getGameManager().getLobbyRoom().getId(), host.getGameManager().getLobbyRoomPassword());
        waitFor(() -> guest.getGameManager().getState() == GameManager.State.LOBBY && guest.getBuddyManager().getBuddyByName(hostName) != null);

        assertEquals("Host", await(host.getMySelf().getProfile().setStringVariable("DisplayName", "Host")));
        waitFor(() -> "Host".equals(guest.getBuddyManager().getBuddyByName(hostName).getProfile().getDisplayName())
                && "Host".equals(guest.getGameManager().getLobbyRoom().getUserById(host.getMySelf().getId()).getProfile().getDisplayName())
                && "Host".equals(host.getBuddyManager().getMySelf().getProfile().getDisplayName()));
    }

    private static <T> T await(PendingResult<T> pending) throws Exception {
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        pending.setOnFinishListener((result, error) -> outcome.set(new Object[]{result, error}));
        waitFor(() -> outcome.get() != null);
        assertEquals(null, outcome.get()[1]);
        @SuppressWarnings("unchecked") T result = (T) outcome.get()[0];
        return result;
    }

    private static Error assertRefused(PendingResult<?> pending, String id) throws Exception {
        AtomicReference<Error> outcome = new AtomicReference<>();
        pending.setOnFinishListener((result, error) -> outcome.set(error));
        waitFor(() -> outcome.get() != null);
        assertEquals(id, outcome.get().getId());
        assertEquals("value", outcome.get().getFieldName());
        return outcome.get();
    }
}
