package model;

/** A package whose presence (with a VPN on) blocks the app. */
public class BlockedApp {

    private final String packageName;

    /**
     * Only the package name is stored, and nothing here looks at a VPN.
     */
    public BlockedApp(String packageName) { this.packageName = packageName; }

    public String getPackageName() { return packageName; }
}
