/*
 * Carries one request outcome: ISFSObject params and an Error, both set once in the constructor. A
 * null error alone marks success, even when params is also null.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

class Response {
    private ISFSObject params;
    private Error error;

    public Response(ISFSObject params, Error error) {
        this.params = params;
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    public boolean isSuccess() {
        return this.error == null;
    }

    public ISFSObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        // On success, a null params prints as null instead of calling getDump.
        return isSuccess()
               ? String.format(Locale.US,"(%s success: %s, params: %s)", getClass().getSimpleName(), Boolean.toString(isSuccess()), params == null ? params : params.getDump(true))
               : String.format(Locale.US,"(%s success: %s, error: %s)", getClass().getSimpleName(), Boolean.toString(isSuccess()), error);
    }
}
