package app.portal;

import android.graphics.drawable.Drawable;

/** An installed app as the player list shows it; type 0 is an external player that can be saved. */
public class AppInfo {
    /**
     * The caller fills these public fields. The icon is shown as it is.
     */
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;
    public int type;
}
