/*
 * Holds the outcome of a booking or cancel request: a status of success, error or retry, plus an
 * optional message.
 */
package com.calvalio.droid.shared.layer;

public class CarActionResult {
    public enum Status {
        SUCCESS,
        ERROR,
        RETRY
    }

    private Status status;
    private String message;
    /**
     * Shared results with a null message, so BookingMapLayer shows no toast for errorResult.
     */
    public static CarActionResult successResult = new CarActionResult(Status.SUCCESS);
    public static CarActionResult errorResult = new CarActionResult(Status.ERROR);
    public static CarActionResult retryResult = new CarActionResult(Status.RETRY);

    public CarActionResult(Status status) {
        this(status, null);
    }

    public CarActionResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public Status getStatus() {
        return this.status;
    }
}
