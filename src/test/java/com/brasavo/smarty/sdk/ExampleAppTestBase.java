package com.brasavo.smarty.sdk;

import com.brasavo.smarty.example.ExampleApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * For tests that run the example app: the stand-in server in-process for the test class, its port
 * handed to the app, and after each test the other devices (Smarty instances a test adds to
 * {@link #devices}) and the app's SDK ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class ExampleAppTestBase {
    protected static StandInServer server;
    protected final List<Smarty> devices = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(ExampleApplication.ZONE).start(0);
        System.setProperty(ExampleApplication.PROPERTY_PORT, String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void endDevicesAndSdk() throws Exception {
        for (Smarty device : devices) {
            device.setAutoreconnectEnabled(false);
            device.disconnect();
        }
        SdkTestSupport.reset();
    }
}
