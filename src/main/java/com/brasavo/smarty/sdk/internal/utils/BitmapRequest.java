package com.brasavo.smarty.sdk.internal.utils;

/**
 * A bitmap to load from url; a width or height of -1 keeps the decoded size.
 */
public class BitmapRequest {
    private final String url;
    private final int width;
    private final int height;

    public BitmapRequest(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
