/*
 * Holds the server's app configuration as plain fields filled by setters. Many fields have a
 * setter and no getter, so nothing in this class reads them back. Some getters expose a field
 * under a different name: getUpdateUrl returns apkUrl and getAdInfo returns messageShow. The last
 * group of getters reads no field at all, so every instance gives the same answers there, whatever
 * was set.
 */
package model;

/** One entry of the server's app configuration; getters without a key of their own give their default. */
public class AppConfig {

    /**
     * Int fields read 0 and String fields read null until their setter runs.
     */
    private int generalId;
    private String aboutText;
    private String privacyNotice;
    private int version;
    private String apkUrl;
    private int showAds;
    private String packageName;
    private String playerItr;
    private String blockCategoriesItr;
    private String mainItr;
    private String seriesItr;
    private String loginBannerId;
    private String channelsBannerId;
    private String mainBannerId;
    private String seriesBannerId;
    private String blueOne;
    private String blueTwo;
    private String blueThree;
    private String blueFour;
    private int showAdsPlayer;
    private int showAdsNu;
    private String appName;
    private String ppi;
    private String telegramName;
    private String messageShow;
    private String messageLoading;
    private int requestPlayer;
    private String playerMessage;
    private String playerPackage;
    private String playerUrl;
    private String adLink;
    private int mac;
    private String code;
    private int device;
    private String domain;
    private String portal;

    /**
     * generalId, aboutText and privacyNotice are write-only: values set here cannot be read back
     * through this class.
     */
    public void setGeneralId(int generalId) { this.generalId = generalId; }
    public void setAboutText(String aboutText) { this.aboutText = aboutText; }
    public void setPrivacyNotice(String privacyNotice) { this.privacyNotice = privacyNotice; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    /**
     * Returns what setApkUrl stored. Because the getter and setter have different names, searching
     * for one will not find the other.
     */
    public String getUpdateUrl() { return apkUrl; }
    public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }

    public int getShowAds() { return showAds; }
    public void setShowAds(int showAds) { this.showAds = showAds; }

    /**
     * packageName, every field ending in Itr, the four banner ids and the four blue fields are
     * write-only, from here through setBlueFour.
     */
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setPlayerItr(String playerItr) { this.playerItr = playerItr; }
    public void setBlockCategoriesItr(String blockCategoriesItr) { this.blockCategoriesItr = blockCategoriesItr; }
    public void setMainItr(String mainItr) { this.mainItr = mainItr; }
    public void setSeriesItr(String seriesItr) { this.seriesItr = seriesItr; }
    public void setLoginBannerId(String loginBannerId) { this.loginBannerId = loginBannerId; }
    public void setChannelsBannerId(String channelsBannerId) { this.channelsBannerId = channelsBannerId; }
    public void setMainBannerId(String mainBannerId) { this.mainBannerId = mainBannerId; }
    public void setSeriesBannerId(String seriesBannerId) { this.seriesBannerId = seriesBannerId; }
    public void setBlueOne(String blueOne) { this.blueOne = blueOne; }
    public void setBlueTwo(String blueTwo) { this.blueTwo = blueTwo; }
    public void setBlueThree(String blueThree) { this.blueThree = blueThree; }
    public void setBlueFour(String blueFour) { this.blueFour = blueFour; }

    /**
     * showAdsPlayer and showAdsNu return the raw ints that were set, 0 if nothing was set.
     */
    public int getShowAdsPlayer() { return showAdsPlayer; }
    public void setShowAdsPlayer(int showAdsPlayer) { this.showAdsPlayer = showAdsPlayer; }

    public int getShowAdsNu() { return showAdsNu; }
    public void setShowAdsNu(int showAdsNu) { this.showAdsNu = showAdsNu; }

    /**
     * appName and ppi are write-only as well.
     */
    public void setAppName(String appName) { this.appName = appName; }
    public void setPpi(String ppi) { this.ppi = ppi; }

    public String getTelegramName() { return telegramName; }
    public void setTelegramName(String telegramName) { this.telegramName = telegramName; }

    /**
     * Returns the messageShow value stored by setMessageShow.
     */
    public String getAdInfo() { return messageShow; }
    public void setMessageShow(String messageShow) { this.messageShow = messageShow; }

    public String getMessageLoading() { return messageLoading; }
    public void setMessageLoading(String messageLoading) { this.messageLoading = messageLoading; }

    public int getRequestPlayer() { return requestPlayer; }
    public void setRequestPlayer(int requestPlayer) { this.requestPlayer = requestPlayer; }

    public String getPlayerMessage() { return playerMessage; }
    public void setPlayerMessage(String playerMessage) { this.playerMessage = playerMessage; }

    public String getPlayerPackage() { return playerPackage; }
    public void setPlayerPackage(String playerPackage) { this.playerPackage = playerPackage; }

    public String getPlayerUrl() { return playerUrl; }
    public void setPlayerUrl(String playerUrl) { this.playerUrl = playerUrl; }

    public String getAdLink() { return adLink; }
    public void setAdLink(String adLink) { this.adLink = adLink; }

    /**
     * Here mac is an int, while DeviceRecord keeps its mac as a String.
     */
    public int getMac() { return mac; }
    public void setMac(int mac) { this.mac = mac; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public int getDevice() { return device; }
    public void setDevice(int device) { this.device = device; }

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }

    public String getPortal() { return portal; }
    public void setPortal(String portal) { this.portal = portal; }

    /**
     * From here on, no getter reads a field. Each returns the empty string, or 0 for getLevel, so
     * calling setCode or setPortal does not change what getToken, getSavedPortal or any of the
     * others return.
     */
    public String getValidation() { return ""; }
    public String getSavedToken() { return ""; }
    public String getSavedMac() { return ""; }
    public String getSavedPortal() { return ""; }
    public String getToken() { return ""; }
    public String getEmail() { return ""; }
    public String getPhone() { return ""; }
    public String getNickname() { return ""; }
    public String getLogin() { return ""; }
    public String getPassword() { return ""; }
    public int getLevel() { return 0; }
    public String getRegion() { return ""; }
    public String getAccount() { return ""; }
    public String getOrigin() { return ""; }
}
