package app.portal;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings: one key per value, read and written under the names the screens use. */
public class Preferences {

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        // Every instance reads and writes the same "preferences" file, so a new Preferences sees
        // the values others wrote.
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, and the getter then returns its default. A type other than
        // Integer, Boolean or String fails the String cast.
        if (value == null) editor.remove(key);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // apply writes in the background. A getter called right after still sees the new value.
        editor.apply();
    }

    public String getServerUrl() { return prefs.getString("serverUrl", ""); }
    public void setServerUrl(String url) { put("serverUrl", url); }

    /**
     * There is no setter here, so the default is used unless the file already holds "secret".
     */
    public String getSecret() { return prefs.getString("secret", "nombreguiapanuevasiempre"); }

    public String getFacebookId() { return prefs.getString("facebookId", null); }
    public void setFacebookId(String id) { put("facebookId", id); }
    /**
     * getSession, getId and getMessageKey all read the same key that setFacebookId writes, so
     * setSession changes all of them.
     */
    public String getSession() { return getFacebookId(); }
    public void setSession(String id) { setFacebookId(id); }
    public String getId() { return getFacebookId(); }
    public String getMessageKey() { return getFacebookId(); }

    public int getUserId() { return prefs.getInt("userId", 0); }
    /**
     * Passing null removes the key, and getUserId then returns 0.
     */
    public void setUserId(Integer id) { put("userId", id); }

    public void setPremium(int premium) { put("premium", premium); }
    public int getDonorStatus() { return prefs.getInt("premium", 0); }
    /**
     * Donor status and account status are the same "premium" value. It is 0 when never set.
     */
    public int getAccountStatus() { return getDonorStatus(); }

    public void setAdType(int adType) { put("adType", adType); }
    public int getStatus() { return prefs.getInt("adType", 0); }
    /**
     * getStatus and getAdType both read "adType".
     */
    public int getAdType() { return getStatus(); }

    public boolean getEsDark() { return prefs.getBoolean("dark", false); }
    public void setEsDark(boolean dark) { put("dark", dark); }
    public boolean isDarkTheme() { return getEsDark(); }

    public String getSavedPlayer() { return prefs.getString("player", null); }
    public void setSavedPlayer(String packageName) { put("player", packageName); }
    public String getPlayerPackage() { return getSavedPlayer(); }

    public boolean isAlwaysAppPlayer() { return prefs.getBoolean("alwaysAppPlayer", false); }
    public void setAlwaysAppPlayer(boolean always) { put("alwaysAppPlayer", always); }
    /**
     * 1 when the app's player is always used, otherwise 0.
     */
    public int getPlayerChoice() { return isAlwaysAppPlayer() ? 1 : 0; }

    public boolean isShowAnnouncement() { return prefs.getBoolean("showAnnouncement", false); }
    public void setShowAnnouncement(boolean show) { put("showAnnouncement", show); }
    /**
     * The ads-enabled flag is the "showAnnouncement" key, while the count lives in "announcement".
     */
    public void setAdsEnabled(boolean show) { setShowAnnouncement(show); }
    public int getAdCount() { return prefs.getInt("announcement", 0); }
    public void setAdCount(int number) { put("announcement", number); }
    public void setAnnouncementNumber(int number) { setAdCount(number); }

    public int getLastDay() { return prefs.getInt("lastDay", 0); }
    public void setLastDay(int day) { put("lastDay", day); }
    public void setLastAdDay(int day) { put("lastAdDay", day); }
    public void setAdOpened(int opened) { put("adOpened", opened); }
    /**
     * Returns null when the value was never set, which separates "unset" from 0.
     */
    public Integer getAdCharge() { return prefs.contains("adOpened") ? prefs.getInt("adOpened", 0) : null; }

    public String getEmail() { return prefs.getString("email", null); }
    public void setEmail(String email) { put("email", email); }
    public String getName() { return prefs.getString("name", null); }
    public void setName(String name) { put("name", name); }
    /**
     * The password defaults to "", unlike email and name, which default to null.
     */
    public String getPassword() { return prefs.getString("password", ""); }
    public void setPassword(String password) { put("password", password); }
    public void setLoggedIn(boolean loggedIn) { put("loggedIn", loggedIn); }

    public String getToken() { return prefs.getString("token", null); }
    public void setToken(String token) { put("token", token); }
    /**
     * FCM and device tokens overwrite the same "token" key, so the last write wins.
     */
    public void setFcmToken(String token) { setToken(token); }
    public void setDeviceToken(String token) { setToken(token); }

    public String getLogin() { return prefs.getString("login", ""); }
    public void setLogin(String login) { put("login", login); }
    /**
     * The ad key and the message URL are both the "login" value.
     */
    public String getAdKey() { return getLogin(); }
    public String getMessageUrl() { return getLogin(); }
    public String getPortal() { return prefs.getString("portal", ""); }
    public void setPortal(String portal) { put("portal", portal); }
    /**
     * Key names differ from method names: getMacCheck reads "mac", getKeyIndex reads "level",
     * getValidationType reads "code", getUrl reads "domain" and getLaunchMode reads "device".
     */
    public int getMacCheck() { return prefs.getInt("mac", 0); }
    public void setMac(int mac) { put("mac", mac); }
    public int getKeyIndex() { return prefs.getInt("level", 0); }
    public void setLevel(int level) { put("level", level); }
    public String getValidationType() { return prefs.getString("code", ""); }
    public void setCode(String code) { put("code", code); }
    public String getUrl() { return prefs.getString("domain", ""); }
    public void setDomain(String domain) { put("domain", domain); }
    public int getLaunchMode() { return prefs.getInt("device", 0); }
    public void setDevice(int device) { put("device", device); }
    public void setAccount(String account) { put("account", account); }
    public void setPhone(String phone) { put("phone", phone); }
    public void setNickname(String nickname) { put("nickname", nickname); }
    public void setRegion(String region) { put("region", region); }
    public void setOrigin(String origin) { put("origin", origin); }

    /**
     * The version code comes from AppConfig and is never stored.
     */
    public int getVersionCode() { return AppConfig.appVersion; }

    public String getInterstitialUnitId() { return AppConfig.interstitialAdUnitId; }
    public String getInterstitialAdUnitId() { return getInterstitialUnitId(); }
    public String getInterstitialId() { return getInterstitialUnitId(); }
    public String getSecondaryUnitId() { return AppConfig.bannerAdUnitId; }
}
