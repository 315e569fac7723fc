package model;

/** A name from a server list (the known players). */
public class NameItem {

    /**
     * Null until setName is called.
     */
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
