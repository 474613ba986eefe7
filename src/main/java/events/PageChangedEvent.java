package events;

/**
 * Posted on the EventBus when the user pages to another rideshare category in a nearby rideshare
 * cell (NearbyRideshareCell).
 */
public class PageChangedEvent {
}
