/*
 * A mutable channel record filled through setters, several of which are read back through getters
 * with other names. Some getters share one field: getCode and getChannelCode return the id, getUrl
 * and getChannelUrl return cmd, getCategoryId and getCategoryLiveId return categoryId. Unset ints
 * read 0, unset booleans false and unset strings null.
 */
package model;

/** A channel of a category as the server lists it. */
public class Channel {

    private int id;
    private String name;
    private String synopsis;
    private String cmd;
    private String playerUrl;
    private int categoryId;
    private String logo;
    private boolean blocked;
    private int type;
    private boolean favorite;
    private int number;
    private String refer;
    private String extension;
    private String pageCmd;
    private String password;
    private String guideId;
    private String extras;

    public int getCode() { return id; }
    public int getChannelCode() { return id; }
    /**
     * setId is the only way to write the id read by getCode and getChannelCode. There is no getId.
     */
    public void setId(int id) { this.id = id; }

    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * getDescription returns what setSynopsis stored.
     */
    public String getDescription() { return synopsis; }
    public void setSynopsis(String synopsis) { this.synopsis = synopsis; }

    public String getUrl() { return cmd; }
    public String getChannelUrl() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }

    public String getPlayerUrl() { return playerUrl; }
    public void setPlayerUrl(String playerUrl) { this.playerUrl = playerUrl; }

    public int getCategoryId() { return categoryId; }
    public int getCategoryLiveId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    /**
     * getHasIndicator returns the flag written by setBlocked.
     */
    public boolean getHasIndicator() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public boolean getFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }

    /**
     * Three getters read the single refer field, so one call to setRefer changes what all three
     * return.
     */
    public String getRefer() { return refer; }
    public String getReferrer() { return refer; }
    public String getReferer() { return refer; }
    public void setRefer(String refer) { this.refer = refer; }

    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    /**
     * getPageUrl returns what setPageCmd stored.
     */
    public String getPageUrl() { return pageCmd; }
    public void setPageCmd(String pageCmd) { this.pageCmd = pageCmd; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /**
     * getInfo is a second name for the same guideId.
     */
    public String getGuideId() { return guideId; }
    public String getInfo() { return guideId; }
    public void setGuideId(String guideId) { this.guideId = guideId; }

    /**
     * ChannelInfoDialog sets an empty string, not null, when its arguments carry no Extras.
     */
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
}
