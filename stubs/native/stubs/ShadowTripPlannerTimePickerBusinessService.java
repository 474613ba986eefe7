package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.PickerOption;
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.TripPlannerTimePicker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind
 * com.calvalio.droid.trip_planner_time_picker.service.TripPlannerTimePickerBusinessService's natives:
 * leave now, leave at or arrive by a date and time. The choice is kept apart until the dialog's OK,
 * which gives it to the search the picker was opened from (Searches) and plans again.
 */
@Implements(className = "com.calvalio.droid.trip_planner_time_picker.service.TripPlannerTimePickerBusinessService",
        isInAndroidSdk = false)
public class ShadowTripPlannerTimePickerBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final String[] TITLES = {"Leave now", "Leave at", "Arrive by"};

    /** The picker's choice before OK. */
    static final class Choice {
        final Searches.Session search;
        int planning;
        long timeMs;
        CppValueCallback<TripPlannerTimePicker> callback;

        Choice(Searches.Session search) {
            this.search = search;
            planning = search.planning;
            timeMs = search.planning == Searches.NOW ? System.currentTimeMillis() : search.timeMs;
        }

        void push() {
            if (callback == null) return;
            PickerOption[] options = new PickerOption[TITLES.length];
            for (int i = 0; i < options.length; i++) {
                final int planningType = i;
                options[i] = new PickerOption(TITLES[i], i == planning, timeMs / 1000, Feed.get().zone.getId(),
                        search.action(() -> {
                            planning = planningType;
                            push();
                        }));
            }
            long ok = search.action(() -> {
                search.planning = planning;
                search.timeMs = timeMs;
                search.pushPlans();
            });
            TripPlannerTimePicker model = new TripPlannerTimePicker("Plan the trip for", options, ok);
            CppValueCallback<TripPlannerTimePicker> cb = callback;
            post(() -> cb.onResponse(model));
        }
    }

    private static final java.util.Map<Long, Choice> choices = new java.util.HashMap<>();

    private static synchronized Choice choice(long handle) {
        return choices.get(handle);
    }

    @Implementation
    protected long createTripPlannerTimePickerInteractionProtocol(long contextHandle) {
        Searches.Session s = Searches.of(contextHandle);
        long handle = ShadowBasicViewModuleProtocolService.newHandle();
        Choice c = new Choice(s);
        synchronized (ShadowTripPlannerTimePickerBusinessService.class) {
            choices.put(handle, c);
        }
        ShadowBasicViewModuleProtocolService.register(handle, s.screen(c::push));
        return handle;
    }

    @Implementation
    protected void createTripPlannerTimePickerResultObservable(long protocolHandle,
            CppValueCallback<TripPlannerTimePicker> callback) {
        Choice c = choice(protocolHandle);
        if (c == null) return;
        c.callback = callback;
        c.push();
    }

    /** A date and time picked in the dialog (seconds since the epoch): "leave now" becomes "leave at". */
    @Implementation
    protected void setDate(long protocolHandle, long timestamp) {
        Choice c = choice(protocolHandle);
        if (c == null) return;
        c.timeMs = timestamp * 1000;
        if (c.planning == Searches.NOW) c.planning = Searches.LEAVE_AT;
        c.push();
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
    }

    @org.robolectric.annotation.Resetter
    public static synchronized void reset() {
        choices.clear();
    }
}
