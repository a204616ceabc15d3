/*
 * Callback that gets a response together with the request it answers.
 */
package com.brasavo.smarty.sdk;

interface ResponseHandler {
    void onResponse(Request request, Response response);
}
