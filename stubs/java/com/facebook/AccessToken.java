// Stand-in for the sign-in library's AccessToken: the token of the local sign-in; null until one happens.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    final String token;
    final String userId;
    final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
