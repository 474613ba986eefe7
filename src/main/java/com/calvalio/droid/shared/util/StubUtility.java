/*
 * Declares a final class holding one static dispatch method with an empty body.
 */
package com.calvalio.droid.shared.util;

public final class StubUtility {
    public static void dispatch(ClickDetector.GestureListener listener, int gesture) {}
}
