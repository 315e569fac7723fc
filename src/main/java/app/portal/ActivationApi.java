package app.portal;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends an activation code to the API and closes the code dialog when the server accepts it. */
public class ActivationApi {

    /**
     * ActivationApi keeps no fields, so the one shared instance serves every call.
     */
    public static final ActivationApi instance = new ActivationApi();

    public void activate(Context context, String code, AlertBuilder dialog, String portal) {
        JSONObject params = new JSONObject();
        try {
            // The user id is read at call time. It is 0 when none is stored.
            params.put("Usuarioid", new Preferences(context).getUserId());
            params.put("Codigo", code);
            params.put("Portal", portal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Volley.newRequestQueue(context).add(new JsonObjectRequest(Request.Method.POST,
                new EndpointUrls(context).activationUrl(), params,
                response -> {
                    // Only a parsed code of 1 closes the dialog. Any other value leaves it open
                    // for another try.
                    if (AppHelper.parseValidCode(response.toString()) == 1) {
                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "Codigo incorrecto", Toast.LENGTH_LONG).show();
                    }
                },
                error -> Toast.makeText(context, "Ocurrio un error intente nuevamente", Toast.LENGTH_LONG).show()));
    }

    /** Asks a user without donation for an activation code over the given screen. */
    public static class Launcher {
        public static void launch(Context context, Activity activity) {
            Preferences setting = new Preferences(context);
            // Only donor status 0 sees the dialog.
            if (setting.getDonorStatus() == 0) {
                AppHelper.showActivationCodeDialog(activity, setting.getUrl(), setting.getPortal());
            }
        }
    }
}
