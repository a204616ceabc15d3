// Stand-in for the Facebook Android SDK's GraphRequest (sign-in service): answers on the main
// thread from the local account, for its own id with a token of that account; no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

public final class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response;
                // Only the account's own id is accepted as the path, so "me" gets an error here,
                // unlike the Graph API, which resolves "me" to the token's user.
                if (accessToken == null || !LocalAccount.ID.equals(accessToken.getUserId()) || !LocalAccount.ID.equals(graphPath)) {
                    response = new GraphResponse(null, new FacebookRequestError("Unknown path or invalid token: " + graphPath));
                } else {
                    try {
                        response = new GraphResponse(LocalAccount.toJson(parameters.getString("fields")), null);
                    } catch (JSONException e) {
                        response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
                    }
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
