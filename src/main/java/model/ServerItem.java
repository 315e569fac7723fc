package model;

/** A series, season or episode entry (level 1, 2 or 3) with its id and command. */
public class ServerItem {

    private String id;
    private String name;
    private int level;
    private String cmd;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    /**
     * Getters use the screen's names: getTitle returns name, getType the level (1 to 3), getUrl
     * the cmd.
     */
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public int getType() { return level; }
    public void setLevel(int level) { this.level = level; }

    public String getUrl() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
}
