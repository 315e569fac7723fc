// Stand-in for the sign-in library's LoginButton: a click signs in the local account named by stubs.facebook.account ("id,name,email"), else cancels; any other setting is a sign-in error.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginButton extends Button {
    private final Set<String> permissions = new HashSet<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> signIn());
    }

    public void setReadPermissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Unlike the sign-in library, which opens its login screen and reports back through the
     * CallbackManager, a click here completes at once from a system property, without any screen.
     */
    private void signIn() {
        String account = System.getProperty("stubs.facebook.account");
        if (account == null || account.isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        String[] fields = account.split(",", 3);
        if (fields.length < 3) {
            if (callback != null) {
                callback.onError(new FacebookException("stubs.facebook.account is not id,name,email"));
            }
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), fields[0], new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(fields[0], fields[1], fields[2]));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
