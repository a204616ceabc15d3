package com.brasavo.smarty.example;

import android.app.Application;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.SmartyProvider;

/**
 * The host's part of the Android example: the app starts the SDK when it starts, against the server
 * named by the system properties smarty.example.address (default 127.0.0.1) and smarty.example.port.
 */
public class ExampleApplication extends Application {

    public static final String PROPERTY_ADDRESS = "smarty.example.address";
    public static final String PROPERTY_PORT = "smarty.example.port";
    public static final String ZONE = "Smarty";
    public static final int GAME_PROTOCOL_VERSION = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        SmartyProvider.initialize(this,
                System.getProperty(PROPERTY_ADDRESS, "127.0.0.1"), Integer.getInteger(PROPERTY_PORT, 9933),
                ZONE, GAME_PROTOCOL_VERSION,
                android.R.drawable.sym_def_app_icon, R.raw.notify);
    }
}
