package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BuddiesTest {
    private final StandInServer server;

    public BuddiesTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void buddyListFollowsTheOtherDevice() throws Exception {
        Smarty me = ready("me");
        Smarty other = ready("other");
        String otherName = other.getMySelf().getName();

        me.getBuddyManager().addBuddy(otherName);
        waitFor(() -> me.getBuddyManager().getBuddyByName(otherName) != null);
        Buddy buddy = me.getBuddyManager().getBuddyByName(otherName);
        assertTrue(buddy.isOnline());
        assertEquals(UserState.AVAILABLE, buddy.getState());
        assertEquals(otherName, buddy.getProfile().getDisplayName());

        other.getBuddyManager().getMySelf().setState(UserState.INVISIBLE);
        waitFor(() -> buddy.getState() == UserState.INVISIBLE);
        waitFor(() -> other.getBuddyManager().getMySelf().getState() == UserState.INVISIBLE);

        other.getAutologinVoting().addVoter(other.getAutologinVoting().new ImpatientVoter(false));
        other.getUserAccountManager().logout(null);
        waitFor(() -> !buddy.isOnline());

        buddy.setBlocked(true);
        waitFor(buddy::isBlocked);
        me.getBuddyManager().removeBuddy(otherName);
        waitFor(() -> me.getBuddyManager().getMyBuddies().isEmpty());
        me.getBuddyManager().addBlockedBuddy(otherName);
        waitFor(() -> me.getBuddyManager().getMyBuddies().size() == 1);
        assertTrue(me.getBuddyManager().getBuddyByName(otherName).isBlocked());
    }

    @Test
    public void findUserPagesTheUsers() throws Exception {
        Smarty me = ready("me");
        for (int i = 0; i < 15; i++) {
            ready("other" + i);
        }
        List<PaginatedResult<UserInfo>> pages = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            PendingResult<PaginatedResult<UserInfo>> result = me.getUserManager().findUser("player", page, 15);
            waitFor(result::isDone);
            assertNull(result.getError());
            pages.add(result.getResult());
        }
        assertEquals(16, pages.get(0).getTotalNumberOfResults());
        assertEquals(15, pages.get(0).getContent().size());
        assertEquals(1, pages.get(1).getContent().size());
        assertTrue(pages.get(1).getContent().get(0).isOnline());
        assertEquals(UserState.AVAILABLE, pages.get(1).getContent().get(0).getState());
    }

    @Test
    public void addingAnUnknownUserAddsNothing() throws Exception {
        Smarty me = ready("me");
        final List<Object> errors = new ArrayList<>();
        me.getSmartFox().addEventListener("buddyError", event -> errors.add(event.getArguments().get("errorCode")));
        me.getBuddyManager().addBuddy("NoSuchUser");
        waitFor(() -> !errors.isEmpty());
        assertTrue(me.getBuddyManager().getMyBuddies().isEmpty());
        assertEquals(BuddyManager.State.READY, me.getBuddyManager().getState());
    }

    private Smarty ready(String device) throws Exception {
        Smarty smarty = smarty(server.getPort(), ZONE, dataStore(device));
        waitFor(() -> smarty.getBuddyManager().getState() == BuddyManager.State.READY && smarty.isOnline());
        assertFalse(smarty.getBuddyManager().getMySelf().isBlocked());
        return smarty;
    }
}
