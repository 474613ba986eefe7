package events;

/**
 * Posted on the EventBus when the nearby cells' swipe hint is shown or hidden; RouteRecyclerAdapter
 * refreshes its cells on it.
 */
public class HiddenStatusEvent {
}
