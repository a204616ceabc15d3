package com.brasavo.smarty.sdk;

/**
 * The name is the size token in drawable names (smarty_avatar_&lt;name&gt;_01); the pixel size is
 * what remote images are resized to.
 */
public enum ResourceSize {
    SMALL("small", 64),
    NORMAL("normal", 128);

    private final String name;
    private final int sizeInPx;

    ResourceSize(String name, int sizeInPx) {
        this.name = name;
        this.sizeInPx = sizeInPx;
    }

    public String getName() {
        return name;
    }

    public int getWidthInPx() {
        return sizeInPx;
    }

    public int getHeightInPx() {
        return sizeInPx;
    }
}
