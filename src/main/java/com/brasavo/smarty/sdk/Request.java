/*
 * Bundles a named server request with its SFSObject parameters, plus optional caller data and a
 * ResponseHandler attached later through setters. The one-argument constructor starts with an
 * empty SFSObject. The two-argument constructor stores the given object as is. toString prints the
 * name and a dump of the params for logging.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

class Request {

    private String name;
    private ISFSObject params;
    private Object userData;
    private ResponseHandler responseHandler;

    public Request(String name) {
        this(name, new SFSObject());
    }

    public Request(String name, ISFSObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public ISFSObject getParams() {
        return params;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public String toString() {
        // Locale.US keeps the format stable across locales, and a null params field is printed as
        // "null" rather than dumped.
        return String.format(Locale.US, "(%s name: %s, params: %s)", getClass().getSimpleName(), name, params == null ? params : params.getDump(true));
    }
}
