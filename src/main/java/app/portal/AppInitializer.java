package app.portal;

/** Start-up step Splash runs before it asks the server for its message. */
public class AppInitializer {

    /**
     * initialize keeps no state, so repeated calls have the same effect.
     */
    public static void initialize() {
    }
}
