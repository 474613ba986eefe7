package com.calvalio.CAL;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The program's start (README): runs LaunchScreen under Robolectric, the app's host.
 * An argument, or -Dlaunch.intent, is an intent to start instead of the launcher: a URI
 * (transit://..., geo:..., https://...?daddr=...) or a widget update (APPWIDGET_UPDATE).
 */
public final class Launch {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("launch.intent", args[0]);
        Result r = new JUnitCore().run(LaunchScreen.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); System.err.println(f.getTrace()); });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
