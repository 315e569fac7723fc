package app.portal;

import android.content.Context;
import android.net.Uri;

/** URLs of the API, all on the server address the app stored in Preferences. */
public class EndpointUrls {

    private final String base;

    public EndpointUrls(Context context) {
        // base is read once, when the object is built. Paths are appended directly, so the stored
        // URL must end with "/". With an empty serverUrl, every URL is relative, like
        // "api/consult".
        base = new Preferences(context).getServerUrl();
    }

    /**
     * All three values are ints, so they need no encoding.
     */
    public String getVersionUrl(int version, int sdk, int code) {
        return base + "api/config?version=" + version + "&sdk=" + sdk + "&code=" + code;
    }

    public String consultUrl() {
        return base + "api/consult";
    }

    public String getLoginUrl(String user, String password, String deviceId, int register) {
        return base + "api/login?user=" + Uri.encode(user) + "&password=" + password
                + "&device=" + Uri.encode(deviceId) + "&register=" + register;
    }

    public String syncUserUrl() {
        return base + "api/user/sync";
    }

    public String passwordUrl() {
        return base + "api/user/password";
    }

    public String contactUrl() {
        return base + "api/contact";
    }

    public String categoriesUrl(int userId, String unitId) {
        return base + "api/categories?user=" + userId + "&unit=" + Uri.encode(unitId);
    }

    public String allCategoriesUrl(int userId, String token) {
        // all=1 requests every category, hidden ones included. The token is encoded here.
        return base + "api/categories?all=1&user=" + userId + "&token=" + Uri.encode(token);
    }

    public String hideCategoryUrl() {
        return base + "api/categories/hide";
    }

    public String channelsUrl(int categoryId, int userId) {
        return base + "api/channels?category=" + categoryId + "&user=" + userId;
    }

    public String categoryChannelsUrl(int categoryId, int userId) {
        // categoryChannelsUrl builds exactly the same URL as channelsUrl.
        return channelsUrl(categoryId, userId);
    }

    public String favoritesUrl(int userId) {
        return base + "api/favorites?user=" + userId;
    }

    public String getToggleFavoriteUrl() {
        return base + "api/favorites/toggle";
    }

    /**
     * encodedQuery must arrive already encoded, because encoding it again here would turn a space
     * into %2520 instead of %20.
     */
    public String getChannelSearchUrl(int userId, String encodedQuery) {
        return base + "api/search?user=" + userId + "&q=" + encodedQuery;
    }

    public String channelByCodeUrl(String encodedCode, String token) {
        // encodedCode is taken as given, while the token is encoded here.
        return base + "api/channel?code=" + encodedCode + "&token=" + Uri.encode(token);
    }

    public String getGuideUrl() {
        return base + "api/guide";
    }

    public String seriesUrl() {
        return base + "api/series";
    }

    public String seasonsUrl() {
        return base + "api/series/seasons";
    }

    public String episodesUrl() {
        return base + "api/series/episodes";
    }

    public String serversUrl() {
        return base + "api/servers";
    }

    public String portalUrl(int channelNumber) {
        return base + "api/portal?number=" + channelNumber;
    }

    public String donationsUrl() {
        return base + "api/donations";
    }

    public String helpUrl() {
        return base + "api/help";
    }

    public String playersUrl() {
        return base + "api/players";
    }

    public String devicesUrl() {
        return base + "api/devices";
    }

    public String deviceStatusUrl() {
        return base + "api/devices/status";
    }

    public String getSubscriptionUrl() {
        return base + "api/subscription";
    }

    public String activationUrl() {
        return base + "api/activation";
    }
}
