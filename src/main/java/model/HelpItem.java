/*
 * A mutable help entry: getTitle returns the name and getContent returns the description. id,
 * formattedDescription, sendEnabled and sendDescription can be set but cannot be read back through
 * this class.
 */
package model;

/** An entry of the help list. */
public class HelpItem {

    private int id;
    private String name;
    private String description;
    private String formattedDescription;
    private int sendEnabled;
    private String sendDescription;

    public void setId(int id) { this.id = id; }

    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }

    public String getContent() { return description; }
    public void setDescription(String description) { this.description = description; }

    public void setFormattedDescription(String formattedDescription) { this.formattedDescription = formattedDescription; }
    public void setSendEnabled(int sendEnabled) { this.sendEnabled = sendEnabled; }
    public void setSendDescription(String sendDescription) { this.sendDescription = sendDescription; }
}
