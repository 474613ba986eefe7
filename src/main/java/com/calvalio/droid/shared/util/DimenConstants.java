/*
 * Holds one shared, mutable default dimension value of 8; no unit is stated here.
 */
package com.calvalio.droid.shared.util;

public class DimenConstants {
    public static float defaultValue = 8;
}
