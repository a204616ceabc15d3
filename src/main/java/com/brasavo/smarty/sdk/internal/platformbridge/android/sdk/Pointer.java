package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * A native address for log lines, printed in hex.
 */
class Pointer {
    private final long value;

    Pointer(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "0x" + Long.toHexString(value);
    }
}
