/*
 * Plain holder pairing a stop name with its StopPath; the empty constructor leaves both fields
 * null for later assignment.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.model.cpp.StopPath;

public class WaypointViewModel {
    public String stopName;
    public StopPath stopPath;

    public WaypointViewModel() {}

    public WaypointViewModel(String stopName, StopPath stopPath) {
        this.stopName = stopName;
        this.stopPath = stopPath;
    }
}
