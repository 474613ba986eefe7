/*
 * Builds the up-to-date view of one ticket. It reads the stored ticket and stops early if that
 * read or the lookup of this device's activation records fails; otherwise it changes the read
 * Ticket in place and returns it. Activation details are merged from three sources in turn: the
 * stored details, the critical details backup (only when it reports more activations) and the
 * local activation records, each passed to its own updater. The merged start, end and count are
 * written back first. The state, finalisation time, expected finalisation time and route are
 * recomputed only after that, because each of those steps reads the ticket as already updated.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.CriticalTicketDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateFunction;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.List;

/**
 * Reads one stored ticket and brings it up to date with what happened on this device: the
 * activations made here (and the critical details backup when the broker's copy has fewer), the
 * activation start and end, the count, the current state, the finalisation times and the route's
 * stations.
 */
public class GetTicketJob {

    /**
     * Turns a ticket into its usage period; the result feeds the activation end calculation, and a
     * failure there is tolerated rather than returned.
     */
    private final UsagePeriodProcessorJob usagePeriodProcessorJob;
    private final ReadTicketJob readTicketJob;
    private final GetTicketStateFunction getTicketStateFunction;
    /**
     * A factory rather than a job because the backup is read per ticket id, so a new job is
     * created on each execute call.
     */
    private final GetCriticalTicketDetailsJob.Factory getCriticalTicketDetailsJobFactory;
    private final GetTicketActivationsJob getTicketActivationsJob;
    private final ActivationEndTimestampUpdater activationEndTimestampUpdater;
    private final ActivationsCountIncrementer activationsCountIncrementer;
    /**
     * Used for every write of activation details: it takes the current details plus a start, an
     * end and a count, and returns the details the ticket should hold.
     */
    private final ActivationsCountUpdater activationsCountUpdater;
    private final ActivationStartTimestampUpdater activationStartTimestampUpdater;
    private final FirstActivationTimestampUpdater firstActivationTimestampUpdater;
    private final FinalizationTimestampUpdater finalizationTimestampUpdater;
    private final ExpectedFinalizationTimestampUpdater expectedFinalizationTimestampUpdater;
    private final RouteUpdater routeUpdater;
    private final GetUserAccountJob getUserAccountJob;
    private final GetAppIdJob getAppIdJob;

    public GetTicketJob(final UsagePeriodProcessorJob usagePeriodProcessorJob,
                        final ReadTicketJob readTicketJob,
                        final GetTicketStateFunction getTicketStateFunction,
                        final GetCriticalTicketDetailsJob.Factory getCriticalTicketDetailsJobFactory,
                        final GetTicketActivationsJob getTicketActivationsJob,
                        final ActivationEndTimestampUpdater activationEndTimestampUpdater,
                        final ActivationsCountIncrementer activationsCountIncrementer,
                        final ActivationsCountUpdater activationsCountUpdater,
                        final ActivationStartTimestampUpdater activationStartTimestampUpdater,
                        final FirstActivationTimestampUpdater firstActivationTimestampUpdater,
                        final FinalizationTimestampUpdater finalizationTimestampUpdater,
                        final ExpectedFinalizationTimestampUpdater expectedFinalizationTimestampUpdater,
                        final RouteUpdater routeUpdater,
                        final GetUserAccountJob getUserAccountJob,
                        final GetAppIdJob getAppIdJob) {
        this.usagePeriodProcessorJob = usagePeriodProcessorJob;
        this.readTicketJob = readTicketJob;
        this.getTicketStateFunction = getTicketStateFunction;
        this.getCriticalTicketDetailsJobFactory = getCriticalTicketDetailsJobFactory;
        this.getTicketActivationsJob = getTicketActivationsJob;
        this.activationEndTimestampUpdater = activationEndTimestampUpdater;
        this.activationsCountIncrementer = activationsCountIncrementer;
        this.activationsCountUpdater = activationsCountUpdater;
        this.activationStartTimestampUpdater = activationStartTimestampUpdater;
        this.firstActivationTimestampUpdater = firstActivationTimestampUpdater;
        this.finalizationTimestampUpdater = finalizationTimestampUpdater;
        this.expectedFinalizationTimestampUpdater = expectedFinalizationTimestampUpdater;
        this.routeUpdater = routeUpdater;
        this.getUserAccountJob = getUserAccountJob;
        this.getAppIdJob = getAppIdJob;
    }

    /**
     * Returns the read failure unchanged or the activation lookup failure re-wrapped; otherwise it
     * returns a success holding the same Ticket instance that was read, now updated.
     */
    public JobResult<Ticket> execute(final String ticketId) {
        final JobResult<Ticket> read = readTicketJob.execute(ticketId);
        if (read.hasFailed()) {
            return read;
        }
        final Ticket ticket = read.getSuccess();
        final JobResult<List<TicketActivationRecord>> activations = getTicketActivationsJob.execute(ticketId);
        if (activations.hasFailed()) {
            // A new JobResult is needed because the failed result is typed for a list, not a
            // ticket.
            return new JobResult<>(null, activations.getFailure());
        }
        // May be null; every updater below is given it as is, and only the backup merge just after
        // can replace it.
        ActivationDetails details = ticket.getActivationDetails();
        // The backup of this device's last activation wins over an older broker copy.
        final JobResult<CriticalTicketDetails> critical = getCriticalTicketDetailsJobFactory.create(ticketId).execute();
        // Applies only when the backup was read, has a non-null count, and the broker copy has no
        // details, no count or a smaller count. For example, a broker count of 2 and a backup
        // count of 3 take the backup's start, end and 3, while 3 against 3 keeps the broker copy.
        // A failed backup read is ignored rather than returned.
        if (!critical.hasFailed() && critical.getSuccess() != null && critical.getSuccess().getActivations() != null
                && (details == null || details.getActivations() == null
                || critical.getSuccess().getActivations() > details.getActivations())) {
            details = activationsCountUpdater.update(details, critical.getSuccess().getActivationStartTimestamp(),
                    critical.getSuccess().getActivationEndTimestamp(), critical.getSuccess().getActivations());
        }
        final List<TicketActivationRecord> local = activations.getSuccess();
        // All three updaters see the same merged details and this device's records; the
        // first-activation value is used only to decide whether details are written at all.
        final Long first = firstActivationTimestampUpdater.update(details, local);
        final Long start = activationStartTimestampUpdater.update(details, local);
        // A plain int, so the count always has a value even when details are null.
        final int count = activationsCountIncrementer.increment(details, local);
        // With neither a first activation nor any details, the ticket's details are left untouched
        // and no usage period is computed.
        if (first != null || details != null) {
            // Written once with the previous end so that the usage period processor, which reads
            // the ticket, already sees the new start and count.
            ticket.setActivationDetails(activationsCountUpdater.update(details, start,
                    details == null ? null : details.getActivationEndTimestamp(), count));
            final JobResult<UsagePeriodInfo> usage = usagePeriodProcessorJob.execute(ticket);
            // A failed usage period reaches the end updater as null instead of failing the whole
            // read.
            final Long end = activationEndTimestampUpdater.update(details, start, usage.hasFailed() ? null : usage.getSuccess());
            // This second write replaces the interim details with the computed end, keeping the
            // same start and count.
            ticket.setActivationDetails(activationsCountUpdater.update(details, start, end, count));
        }
        // The state is derived only after the activation details are final, since it is computed
        // from the ticket.
        ticket.setState(getTicketStateFunction.apply(ticket));
        // Needs the state set on the line before; swapping these two lines would pass the stale
        // state.
        ticket.setFinalizationTimestamp(finalizationTimestampUpdater.update(ticket, ticket.getState()));
        ticket.setExpectedFinalizationTimestamp(expectedFinalizationTimestampUpdater.update(ticket));
        // Stations are refreshed from brand data on every read; this method does not write the
        // ticket back to storage.
        ticket.setRoute(routeUpdater.update(ticket.getRoute()));
        return new JobResult<>(ticket, null);
    }
}
