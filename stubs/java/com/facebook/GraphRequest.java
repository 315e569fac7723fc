// Stand-in for the sign-in library's GraphRequest: newMeRequest(..) answers the signed-in local account's requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject json, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request: the answer reaches the callback on the main looper. */
    public void executeAsync() {
        JSONObject json = new JSONObject();
        Profile profile = Profile.getCurrentProfile();
        AccessToken current = AccessToken.getCurrentAccessToken();
        // Only the current token of the signed-in account is answered; any other gets an empty object.
        if (token != null && token == current && profile != null && profile.id.equals(token.userId)) {
            try {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (field.equals("id")) {
                        json.put("id", profile.id);
                    } else if (field.equals("name")) {
                        json.put("name", profile.name);
                    } else if (field.equals("email") && token.permissions.contains("email")) {
                        json.put("email", profile.email);
                    }
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(json, new GraphResponse()));
    }
}
