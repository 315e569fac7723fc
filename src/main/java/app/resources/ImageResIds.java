/*
 * Four int constants, inlined by javac into every class that reads them.
 */
package app.resources;

public final class ImageResIds {
    public static final int imageRes1 = 2130837505;
    public static final int imageRes2 = 2130837506;
    public static final int imageRes3 = 2130837518;
    public static final int imageRes4 = 2130837519;
}
