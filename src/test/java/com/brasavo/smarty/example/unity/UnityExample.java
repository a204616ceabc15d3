package com.brasavo.smarty.example.unity;

import android.app.Activity;

import com.brasavo.smarty.sdk.AuthenticationListenerOnLoginUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionUnity;
import com.brasavo.smarty.sdk.SdkTestSupport;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartySync;
import com.brasavo.smarty.sdk.SmartyUnityProviderSync;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallback;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackBase;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import standin.unity.NativeDelegates;

/**
 * Example of the Unity game's part, what its C# plugin does through JNI: Unity's player sets the
 * current activity, the plugin loads its native half, initializes the SDK, builds native callbacks
 * (DelegateCallback* objects, as JNI's NewObject does whatever their constructors' access) that
 * point at the native stand-in's callbacks with the handles of its C# delegates, registers listener
 * adapters through the *Sync wrappers, and prints the calls that come back. It runs on the main
 * thread under Robolectric, where the SDK's events arrive while the main looper is idled.
 */
public class UnityExample {
    /** Handles of the C# delegates that hear the connection and the login. */
    public static final long ON_CONNECTION = 0x1001, ON_LOGIN = 0x1002;

    public static Smarty start(Activity unityActivity, String address, int port, String zone) {
        UnityPlayer.currentActivity = unityActivity;
        NativeDelegates.load();
        SmartyUnityProviderSync.initialize(address, port, zone, 1, "ic_done_32dp");
        Smarty smarty = SmartyUnityProviderSync.getSmarty(SmartyUnityProviderSync.getInstance());
        SmartySync.addConnectionListener(smarty, new ConnectionListenerOnConnectionUnity(1, delegate(DelegateCallbackO.class, ON_CONNECTION)));
        SmartySync.addAuthenticationListener(smarty, new AuthenticationListenerOnLoginUnity(2, delegate(DelegateCallbackO.class, ON_LOGIN)));
        return smarty;
    }

    /**
     * A native callback for the C# delegate with the given handle: the stand-in's callback of the
     * type's shape, the handle, and the function that frees the handle.
     */
    public static <T extends DelegateCallbackBase> T delegate(Class<T> type, long handle) {
        int shape = Arrays.asList(DelegateCallback.class, DelegateCallbackO.class, DelegateCallbackOO.class,
                DelegateCallbackOIO.class, DelegateCallbackOOO.class).indexOf(type);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(long.class, long.class, long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(NativeDelegates.callback(shape), handle, NativeDelegates.callback(NativeDelegates.DATA));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Idles the main looper until the C# delegate with the given handle is called with arguments,
     * for at most 10 s; prints the call and returns it.
     */
    public static NativeDelegates.Call await(long handle) throws Exception {
        NativeDelegates.Call[] found = new NativeDelegates.Call[1];
        SdkTestSupport.await(() -> {
            synchronized (NativeDelegates.calls) {
                for (NativeDelegates.Call call : NativeDelegates.calls) {
                    if (call.data == handle && call.args.length > 0) {
                        found[0] = call;
                        return true;
                    }
                }
            }
            return false;
        });
        System.out.println("Unity got " + found[0]);
        return found[0];
    }
}
