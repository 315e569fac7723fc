// Stand-in for the sign-in library's LoginButton: a click signs in the local account named by stubs.facebook.account ("id,name,email"), else cancels; any other setting is a sign-in error.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.f_2;
import com.facebook.i_2;
import com.facebook.k_2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import login.LoginResult;

public class LoginButton extends Button {
    private final Set<String> permissions = new HashSet<>();
    private i_2<LoginResult> callback;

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

    public void B(f_2 callbackManager, i_2<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        String account = System.getProperty("stubs.facebook.account");
        if (account == null || account.isEmpty()) {
            if (callback != null) {
                callback.a();
            }
            return;
        }
        String[] fields = account.split(",", 3);
        if (fields.length < 3) {
            if (callback != null) {
                callback.c(new k_2("stubs.facebook.account is not id,name,email"));
            }
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), fields[0], new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(fields[0], fields[1], fields[2]));
        if (callback != null) {
            callback.b(new LoginResult(token));
        }
    }
}
