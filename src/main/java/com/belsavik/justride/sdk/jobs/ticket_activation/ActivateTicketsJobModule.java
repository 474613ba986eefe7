/*
 * Registers the ticket activation job factory, and the three use case factories built on it, into
 * the module's instance map. One ActivateTicketJob.Factory is built from nine services fetched
 * from the service locator. That same instance is then handed to each use case factory, so all of
 * them share it. The fetched services, including SyncTicketsJobExecutor and
 * UsagePeriodProcessorJob, have to be obtainable from the locator when populateDependencies runs.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation;

import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.GetImplicitlyActivatedTicketUseCase;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivateTicketJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivateTicketUseCase;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ConfirmTicketActivationUseCase;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.HasRemainingActivationsPredicate;
import com.belsavik.justride.sdk.jobs.ticket_activation.save.SaveTicketActivationJob;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class ActivateTicketsJobModule extends Module {

	@Override
	protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> instances) {
		// Argument order must match the ActivateTicketJob.Factory constructor; several arguments
		// are jobs registered elsewhere, such as SaveTicketActivationJob.Factory.
		final ActivateTicketJob.Factory activateTicketJob = new ActivateTicketJob.Factory(
				serviceLocator.get(GetTicketJob.class),
				serviceLocator.get(SaveTicketActivationJob.Factory.class),
				serviceLocator.get(CurrentTimeProvider.class),
				serviceLocator.get(UsagePeriodProcessorJob.class),
				serviceLocator.get(HasRemainingActivationsPredicate.class),
				serviceLocator.get(SyncTicketsJobExecutor.class),
				serviceLocator.get(PlatformJobExecutor.class),
				serviceLocator.get(PlatformGeolocationService.class),
				serviceLocator.get(TicketActivationExtraInfoStorage.class)
		);
		// The factory is added to the map as well as being passed to the use case factories below.
		addToMap(instances, activateTicketJob);
		addToMap(instances, new ActivateTicketUseCase.Factory(
				activateTicketJob,
				serviceLocator.get(GetTicketJob.class),
				serviceLocator.get(ApiEntitlements.class)
		));
		// GetTicketJob is fetched from the locator again for each use case factory rather than
		// kept in a local variable.
		addToMap(instances, new GetImplicitlyActivatedTicketUseCase.Factory(serviceLocator.get(GetTicketJob.class), activateTicketJob));
		addToMap(instances, new ConfirmTicketActivationUseCase.Factory(
				serviceLocator.get(ApiEntitlements.class),
				activateTicketJob,
				serviceLocator.get(GetTicketJob.class)
		));
	}
}
