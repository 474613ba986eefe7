/*
 * Defines a single no-argument callback that callers run through execute.
 */
package com.calvalio.droid.shared.screen;

public interface ScreenAction {
    void execute();
}
