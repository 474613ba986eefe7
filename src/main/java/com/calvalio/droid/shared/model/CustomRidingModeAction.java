package com.calvalio.droid.shared.model;

/**
 * A tap in riding mode that the screen handles itself rather than the native core. arguments is
 * what the type needs (a leg view model, or the native action ref as a Long for
 * UserPerformAction); payload is the same object under the name some callers read. position is
 * the on-screen y the list scrolls to after the next refresh.
 */
public class CustomRidingModeAction {
    public enum Type {
        ChooseRideshareTrip,
        ChangeCategory,
        ChangeDestination,
        RequestRide,
        TapAlternativeTripPlan,
        UserPerformAction
    }

    public final Type type;
    public final Object arguments;
    public final Object payload;
    public final int position;

    public CustomRidingModeAction(Type type) {
        this(type, null, 0);
    }

    public CustomRidingModeAction(Type type, Object arguments) {
        this(type, arguments, 0);
    }

    public CustomRidingModeAction(Type type, Object arguments, int position) {
        this.type = type;
        this.arguments = arguments;
        this.payload = arguments;
        this.position = position;
    }
}
