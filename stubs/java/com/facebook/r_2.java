// Stand-in for the sign-in library's user request r_2: K(..) answers the signed-in local account's requested fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class r_2 {
    public interface g_2 {
        void a(JSONObject json, u_2 response);
    }

    private final AccessToken token;
    private final g_2 callback;
    private Bundle parameters = new Bundle();

    private r_2(AccessToken token, g_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    public static r_2 K(AccessToken token, g_2 callback) {
        return new r_2(token, callback);
    }

    public void a0(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request: the answer reaches the callback on the main looper. */
    public void i() {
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
                throw new k_2(e.getMessage());
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.a(json, new u_2()));
    }
}
