// Stand-in for the sign-in library's LoginSession: logOut() clears the current AccessToken and Profile.
package auth;

import com.facebook.AccessToken;
import com.facebook.Profile;

public final class LoginSession {
    private static final LoginSession INSTANCE = new LoginSession();

    private LoginSession() {
    }

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
