package events;

/**
 * Posted on the EventBus when the user touches the pager of a nearby service cell
 * (NearbyServiceCellHolder), so its automatic scrolling stops.
 */
public class PagerTouchedEvent {
}
