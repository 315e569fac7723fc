package portal;

/** Splash's name for the shared run-time values of app.portal.AppConfig. */
public class Globals extends app.portal.AppConfig {

    /**
     * These start as empty strings rather than null, so reads before any save need no null check.
     */
    public static String savedValidation = "";
    public static String savedToken = "";
    public static String loadingMessage = "";
    public static String savedMac = "";
    public static String savedPortal = "";
}
