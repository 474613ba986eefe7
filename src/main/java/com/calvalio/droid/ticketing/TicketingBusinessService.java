/*
 * Keeps app-wide ticket bar state in two static subjects: the latest feed and ticket pair, and a
 * visibility flag. observeTicketBar combines the two, emits an empty pair while the bar is hidden,
 * and delivers results on the Android main thread. The visibility subject starts with no value, so
 * combineLatest emits nothing until showTicketBar or hideTicketBar has been called at least once.
 */
package com.calvalio.droid.ticketing;

import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.shared.util.CppReference;

import androidx.core.util.Pair;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TicketingBusinessService {
    /**
     * Starts with a (null, null) pair, so combineLatest has a ticket value even before any
     * updateTicketBar call.
     */
    private static Subject<Pair<SharingSystemFeed, TicketModel>> ticketSubject = BehaviorSubject.createDefault(new Pair<>(null, null));
    private static Subject<Boolean> visibilitySubject = BehaviorSubject.create();

    public static Observable<Boolean> observeVisibility() {
        return visibilitySubject;
    }

    public static Observable<Pair<SharingSystemFeed, TicketModel>> observeTicketBar() {
        // Each call builds a new combined stream; both subjects replay their latest value to it.
        return Observable.combineLatest(visibilitySubject, ticketSubject, (visible, ticket) -> selectTicket(visible, ticket)).observeOn(AndroidSchedulers.mainThread());
    }

    // While hidden, an empty pair is emitted instead of the current ticket.
    private static Pair<SharingSystemFeed, TicketModel> selectTicket(Boolean visibility, Pair<SharingSystemFeed, TicketModel> ticket) {
        return visibility ? ticket : new Pair<>(null, null);
    }

    public static void showTicketBar() {
        visibilitySubject.onNext(true);
    }

    public static void hideTicketBar() {
        visibilitySubject.onNext(false);
    }

    @CppReference
    public static void updateTicketBar(SharingSystemFeed sharingSystemFeed, TicketModel ticketModel) {
        // Every call emits, even when the pair is equal to the previous one.
        ticketSubject.onNext(new Pair<>(sharingSystemFeed, ticketModel));
    }
}
