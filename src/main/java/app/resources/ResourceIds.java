/*
 * Holds two fixed integer resource identifiers as public constants.
 */
package app.resources;

public final class ResourceIds {
    public static final int primaryResId = 2131427330;
    public static final int secondaryResId = 2131427354;
}
