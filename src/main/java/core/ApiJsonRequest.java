/*
 * A Volley JsonObjectRequest whose getHeaders asks AppHelper.buildAuthHeaders for a fresh map each
 * time Volley calls it, using the Context given to the constructor. Callers build and queue it
 * just like a JsonObjectRequest.
 */
package core;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import app.portal.AppHelper;

import java.util.Map;

import org.json.JSONObject;

// A JSON request to the app's API that carries the Authorization header of AppHelper.buildAuthHeaders.
public class ApiJsonRequest extends JsonObjectRequest {

    private final Context context;

    public ApiJsonRequest(int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                          Context context) {
        super(method, url, jsonRequest, listener, errorListener);
        this.context = context;
    }

    @Override
    public Map<String, String> getHeaders() {
        // This replaces the base header map entirely, so every header sent must come from
        // buildAuthHeaders.
        return AppHelper.buildAuthHeaders(context);
    }
}
