/*
 * Describes an image given either by a local resource id or by a remote URL with a fallback
 * resource id, and builds a Picasso load request for it. isLocal() tells the two kinds apart by
 * whether the URL is null.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image resource.
 * <p/>
 * Represents image to be loaded from remote server or locally.
 */
public class Resource {

    // Fields

    private ResourceSize size;
    private String url;
    /**
     * Drawable id loaded for local resources; for remote ones it is the image shown when the URL
     * fails to load.
     */
    private int resId;


    // package methods

    static Resource localResource(ResourceSize size, int resId) {
        return new Resource(size, null, resId);
    }

    static Resource remoteResource(ResourceSize size, String url, int fallbackResId) {
        return new Resource(size, url, fallbackResId);
    }

    private Resource(ResourceSize size, String url, int resId) {
        this.size = size;
        this.url = url;
        this.resId = resId;
    }


    // public methods

    public RequestCreator load(Context contex) {
        // Remote images are resized to the pixel size of ResourceSize, and local ones are loaded
        // without resizing. Neither kind gets a placeholder.
        if (!isLocal()) {
            return Picasso.with(contex).load(getUrl())
                    .placeholder(null)
                    .error(getResId())
                    .resize(size.getWidthInPx(), size.getHeightInPx());

        } else {
            return Picasso.with(contex).load(getResId())
                    .placeholder(null);
        }
    }

    public ResourceSize getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public boolean isLocal() {
        return url == null;
    }
}
