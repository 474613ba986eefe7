package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.RoyalePaywall;
import com.calvalio.droid.shared.model.cpp.schedule.Schedule;
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleItemSection;
import com.calvalio.droid.shared.model.cpp.schedule.SchedulePage;
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.schedule.service.ScheduleBusinessService's
 * natives (full timetable): the protocol shows the route a handle names (Trips) with one page per
 * direction: the day's departures at the trip's stop from now on, then the next day's, each day under
 * its date. The set-destination button presents the destination stop list (served by
 * ShadowSetDestinationStopBusinessService); the stop chosen there shows on the page. The next day's
 * departures are Royale's: a non-member (TransitLib.isSubscribedToRoyale, unpaid unless billing holds the
 * entitlement) gets the Royale paywall under that date instead, whose tap navigates to the upsell
 * ("ShowUpsellScreen"). Answers come on the main looper.
 */
@Implements(className = "com.calvalio.droid.schedule.service.ScheduleBusinessService", isInAndroidSdk = false)
public class ShadowScheduleBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Protocols<Protocol> PROTOCOLS = new Protocols<>();

    private static final class Protocol implements ShadowBasicViewModuleProtocolService.Protocol {
        final Trips.Trip trip;
        volatile int page;
        volatile CppValueCallback<Schedule> viewModel;
        volatile CppValueCallback<Long> setDestination;
        volatile CppTwoValueCallback<String, Long> navigation;
        final long paywallAction = newHandle();

        Protocol(Trips.Trip trip) {
            this.trip = trip;
            this.page = trip.dir();
        }

        @Override
        public void prepareView() {
            send();
        }

        @Override
        public void userPerformedAction(long action) {
            CppTwoValueCallback<String, Long> cb = navigation;
            if (action == paywallAction && cb != null) post(() -> cb.onResponse("ShowUpsellScreen", action));
        }

        void send() {
            CppValueCallback<Schedule> cb = viewModel;
            if (cb == null) return;
            Schedule schedule = schedule(this);
            post(() -> cb.onResponse(schedule));
        }
    }

    private static long open(Trips.Trip trip) {
        return trip == null ? 0 : PROTOCOLS.open(new Protocol(trip));
    }

    @Implementation
    protected long createScheduleInteractionProtocol(long ref, long recipeRef) {
        return open(Trips.get(ref));
    }

    @Implementation
    protected long createScheduleInteractionProtocol(long ref) {
        return open(Trips.get(ref));
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
        PROTOCOLS.remove(protocolHandle);
    }

    @Implementation
    protected void fetchViewModel(long protocolHandle, CppValueCallback<Schedule> onResponse) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p == null) return;
        p.viewModel = onResponse;
        p.send();
    }

    @Implementation
    protected void createNavigationEventObservable(long protocolHandle, CppTwoValueCallback<String, Long> onResponse) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p != null) p.navigation = onResponse;
    }

    @Implementation
    protected void subscribeToPresentSetDestinationObservable(long protocolHandle, CppValueCallback<Long> onResponse) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p != null) p.setDestination = onResponse;
    }

    @Implementation
    protected void selectPage(long protocolHandle, int pageIndex) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p == null || pageIndex < 0 || pageIndex >= Feed.get().route(p.trip.routeId()).directions().length) return;
        p.page = pageIndex;
        p.send();
    }

    /** Presents the stops after the trip's stop, in the direction shown, to pick where to get off. */
    @Implementation
    protected void tapSetDestinationButton(long protocolHandle) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p == null || p.setDestination == null) return;
        long context = ShadowSetDestinationStopBusinessService.destinationContext(p.trip.routeId(), p.page, p.trip.stopId());
        CppValueCallback<Long> cb = p.setDestination;
        post(() -> cb.onResponse(context));
    }

    @Implementation
    protected void tapClearDestinationButton(long protocolHandle) {
        Protocol p = PROTOCOLS.get(protocolHandle);
        if (p == null) return;
        ShadowSetDestinationStopBusinessService.clearDestination(p.trip.routeId(), p.page, p.trip.stopId());
        p.send();
    }

    /** A destination was chosen in the stop list: the open timetables show it, as the core's shared state does. */
    static void destinationChanged() {
        for (Protocol p : PROTOCOLS.values()) p.send();
    }

    @Implementation
    protected void paywallCellWasShown(long protocolHandle) {
    }

    private static Schedule schedule(Protocol p) {
        Feed feed = Feed.get();
        Feed.Route r = feed.route(p.trip.routeId());
        Feed.Stop at = feed.stop(p.trip.stopId());
        long now = System.currentTimeMillis();
        boolean alerts = !feed.alerts(r.id(), now).isEmpty();
        SchedulePage[] pages = new SchedulePage[r.directions().length];
        for (int d = 0; d < pages.length; d++) {
            int destination = ShadowSetDestinationStopBusinessService.destination(r.id(), d, at.id());
            pages[d] = new SchedulePage(feed.headsign(r.directions()[d]), "", r.shortName(), at.name(),
                    destination < 0 ? "" : feed.stop(destination).name(), true, false, -1,
                    sections(feed, r, d, at, now, p.paywallAction), 0, 0, alerts);
        }
        return new Schedule(Trips.serviceNameOnColor(r), pages, new Colors(r.color()), new Colors(r.textColor()), false, p.page);
    }

    private static ScheduleItemSection[] sections(Feed feed, Feed.Route r, int dir, Feed.Stop at, long now, long paywallAction) {
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(feed.zone);
        DateTimeFormatter date = DateTimeFormatter.ofPattern("EEEE d MMMM");
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        LocalDate today = Instant.ofEpochMilli(now).atZone(feed.zone).toLocalDate();
        List<ScheduleItemSection> out = new ArrayList<>();
        for (LocalDate day = today; !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            if (day.isAfter(today) && !ShadowTransitLib.isSubscribedToRoyale()) {
                out.add(new ScheduleItemSection(date.format(day), new ScheduleViewItem[0], new RoyalePaywall(
                        "See the departures of every day with Royale", "Get Royale", new Colors(0xFFFFFFFF), new Colors(0xFF1B1B1B),
                        new Colors(0xFFF5B400), new Colors(0xFF30B566), new Colors(0xFFFFFFFF), paywallAction, new Colors(0xFFFFFFFF))));
                continue;
            }
            List<ScheduleViewItem> items = new ArrayList<>();
            for (long t : feed.departures(r.id(), dir, at.id(), day)) {
                if (t < now) continue;
                String time = hhmm.format(Instant.ofEpochMilli(t));
                items.add(new ScheduleViewItem(color, text, time, time, r.shortName(), r.shortName() + " " + time, "", "",
                        at.name(), false, false, false, false, -1, (int) ((t - now) / 60_000), 0, items.size(), -1));
            }
            if (!items.isEmpty()) {
                out.add(new ScheduleItemSection(date.format(day), items.toArray(new ScheduleViewItem[0]), null));
            }
        }
        return out.toArray(new ScheduleItemSection[0]);
    }
}
