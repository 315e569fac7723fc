package model;

/** The "Extras" part of a server answer. */
public class ExtrasConfig {

    /**
     * Both values can be set, but this class never returns them.
     */
    private String credentials;
    private String audio;

    public void setCredentials(String credentials) { this.credentials = credentials; }
    public void setAudio(String audio) { this.audio = audio; }
}
