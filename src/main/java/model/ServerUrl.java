package model;

/** An API server address. */
public class ServerUrl {

    /**
     * Set once in the constructor and never changed.
     */
    private final String url;

    public ServerUrl(String url) { this.url = url; }

    public String getUrl() { return url; }
}
