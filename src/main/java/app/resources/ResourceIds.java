/*
 * Holds two static final int constants, which Java inlines into callers at compile time, so
 * changing them requires recompiling callers.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceIdFirst = 0x7f060320;
    public static final int resourceIdSecond = 0x7f060322;
}
