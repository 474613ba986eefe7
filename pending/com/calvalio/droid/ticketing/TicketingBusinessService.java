package com.calvalio.droid.ticketing;

import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.shared.util.CppReference;

import f0.d_2;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import k9.p_2;

import m9.a_2;

public class TicketingBusinessService {
    /**
     * New subscribers get this empty pair until updateTicketBar is first called.
     */
    private static Subject<d_2<SharingSystemFeed, TicketModel>> ticketSubject = BehaviorSubject.createDefault(new d_2<>(null, null));
    /**
     * This has no initial value, so subscribers see nothing here until showTicketBar or
     * hideTicketBar is first called.
     */
    private static Subject<Boolean> visibilitySubject = BehaviorSubject.create();

    public static p_2<Boolean> observeVisibility() {
        return visibilitySubject;
    }

    public static p_2<d_2<SharingSystemFeed, TicketModel>> observeTicketBar() {
        return p_2.d(visibilitySubject, ticketSubject, (visible, ticket) -> selectTicket(visible, ticket)).W(a_2.a());
    }

    // While hidden, an empty pair is emitted instead of the current ticket.
    private static d_2<SharingSystemFeed, TicketModel> selectTicket(Boolean visibility, d_2<SharingSystemFeed, TicketModel> ticket) {
        return visibility ? ticket : new d_2<>(null, null);
    }

    public static void showTicketBar() {
        visibilitySubject.onNext(true);
    }

    public static void hideTicketBar() {
        visibilitySubject.onNext(false);
    }

    @CppReference
    public static void updateTicketBar(SharingSystemFeed sharingSystemFeed, TicketModel ticketModel) {
        ticketSubject.onNext(new d_2<>(sharingSystemFeed, ticketModel));
    }
}
