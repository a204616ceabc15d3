/*
 * Checks how a failed request reaches its PendingResult's finish listener. With the server stopped
 * before the client is built, getMyStatistics ends with CONNECTION_ERROR. With a command handler
 * that throws RequestError, the listener gets a null result plus the error's id and field name.
 * The error field is written by the listener and polled by await on the test thread.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.SdkTestSupport.await;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.ZONE;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.dataStore;
import static com.brasavo.smarty.sdk.StandInServerTestHelper.smarty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.RequestError;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final StandInServer server;
    /**
     * Written only from the finish listener; each test polls it with await until it is non-null.
     */
    private Error error;

    public RequestTest() throws Exception {
        server = new StandInServer(ZONE).start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestWhileNotConnectedFailsWithTheConnectionError() throws Exception {
        int port = server.getPort();
        // Stopping the server before building the client gives it a real port where nothing
        // answers, so it never connects.
        server.stop();
        Smarty smarty = smarty(port, ZONE, dataStore("offline"));
        smarty.getStatisticsManager().getMyStatistics().setOnFinishListener((result, e) -> error = e);
        await(() -> error != null);
        assertEquals(Error.CONNECTION_ERROR, error.getId());
    }

    @Test
    public void failedReplyReachesThePendingResultWithItsIdAndField() throws Exception {
        // Every getMyStatistics request this server receives fails with INVALID_REQUEST_DATA,
        // naming the field "page".
        server.onCommand("game.stat.getMyStatistics", (session, params) -> {
            throw new RequestError(Error.INVALID_REQUEST_DATA, "page");
        });
        Smarty smarty = smarty(server.getPort(), ZONE, dataStore("failed"));
        // Waits for login so the request goes out on a live session instead of failing for lack of
        // a connection.
        await(smarty::isAuthenticated);
        // Starts as a non-null marker, so assertNull proves the listener actually passed a null
        // result.
        final Object[] result = {"none"};
        smarty.getStatisticsManager().getMyStatistics().setOnFinishListener((r, e) -> {
            result[0] = r;
            error = e;
        });
        await(() -> error != null);
        assertNull(result[0]);
        assertEquals(Error.INVALID_REQUEST_DATA, error.getId());
        assertEquals("page", error.getFieldName());
    }
}
