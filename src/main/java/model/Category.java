/*
 * An immutable category: id, name and blocked flag are fixed when it is constructed. isBlocked and
 * isLocked both return that one flag, so callers can use either name.
 */
package model;

/** A channel category and its hidden ("Bloqueada") flag. */
public class Category {

    private final int id;
    private final String name;
    private final boolean blocked;

    public Category(int id, String name, boolean blocked) {
        this.id = id;
        this.name = name;
        this.blocked = blocked;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isBlocked() { return blocked; }
    public boolean isLocked() { return blocked; }
}
