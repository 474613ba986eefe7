package tasks;

/**
 * Work that was started and can still be called off (RequestRideScreen keeps a pending ride
 * cancellation as one).
 */
public interface PendingTask {
    void cancel();
}
