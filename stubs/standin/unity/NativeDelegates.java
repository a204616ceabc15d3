// Stand-in for the native half of the Unity plugin, Java side: loads the library built from
// stubs/native/delegate.c (Delegate's natives), gives the addresses of its native callbacks (what a
// C# delegate's function pointer would be), and receives each call they are given.
package standin.unity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeDelegates {
    private static final Logger logger = LoggerFactory.getLogger(NativeDelegates.class);

    /**
     * Shapes of callbacks: data pointer then no, one, two objects, object-int-object, three objects
     * (DelegateCallback*), and no data pointer with none or two objects (DelegateRunner), numbered
     * from 0 in that order; DATA is the first.
     */
    public static final int DATA = 0;

    /**
     * Every call the native callbacks were given, in order.
     */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    /**
     * Loads the library; its path is the setting unity.standin.lib, by default the one the build makes.
     */
    public static void load() {
        System.load(new File(System.getProperty("unity.standin.lib", "target/native/libunitystandin.so")).getAbsolutePath());
    }

    /**
     * Address of the native callback of the given shape, 0 for an unknown shape.
     */
    public static native long callback(int shape);

    /**
     * Called by the native callbacks with the data pointer (0 where there is none) and the arguments.
     */
    static void received(long data, Object[] args) {
        Call call = new Call(data, args);
        logger.info("Native callback called. {}", call);
        calls.add(call);
    }

    public static class Call {
        public final long data;
        public final Object[] args;

        Call(long data, Object[] args) {
            this.data = data;
            this.args = args;
        }

        @Override
        public String toString() {
            return "data: 0x" + Long.toHexString(data) + ", args: " + Arrays.toString(args);
        }
    }
}
