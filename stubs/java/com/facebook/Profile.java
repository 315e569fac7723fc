// Stand-in for the sign-in library's Profile: the signed-in local account (id, name, email); null until a sign-in.
package com.facebook;

public final class Profile {
    private static Profile current;

    final String id;
    final String name;
    final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
