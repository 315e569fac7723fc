/*
 * One int constant, copied by javac into each class that reads it.
 */
package app.resources;

public final class LayoutResIds {
    public static final int layoutRes = 2131427330;
}
