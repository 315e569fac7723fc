/*
 * A single int constant whose value callers compile in directly.
 */
package app.resources;

public final class StringResIds {
    public static final int stringRes = 2131231292;
}
