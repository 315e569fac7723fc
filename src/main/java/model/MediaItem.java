package model;

/** A playable file of a page, with its quality label. */
public class MediaItem {

    private final String file;
    private final String label;
    /**
     * type is stored, but no getter returns it.
     */
    private final String type;

    public MediaItem(String file, String label, String type) {
        this.file = file;
        this.label = label;
        this.type = type;
    }

    public String getUrl() { return file; }
    public String getQuality() { return label; }
}
