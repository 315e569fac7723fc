package app.portal;

/** Values the screens share at run time: the app's version, its ad units and what the config hands on. */
public class AppConfig {

    /**
     * Preferences.getVersionCode returns this value.
     */
    public static final int appVersion = 1;
    public static final String versionName = "1.0";

    public static final String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static final String bannerAdUnitId = "ca-app-pub-0000000000000000/1111111111";

    /**
     * These fields are set at run time and are reset with the process. Until set they are 0 or "".
     */
    public static int playerRequired;
    public static String playerPackage = "";
    public static String mensajeReproductor = "";
    public static String urlReproductor = "";
    public static String nombretelegram = "";

    public static final String headerMessage = "";
    public static final String donorButtonText = "GRACIAS POR DONAR";
    public static String finDonacionCambioDevice = "";
}
