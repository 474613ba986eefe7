/*
 * Builds the jobs that read, save and delete ticket activations in platform credential storage,
 * using JsonConverter, and adds them to the module's instance map. The read job and the bulk save
 * factory are created once. They are then reused by the single-activation save factory and the
 * delete factory.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.jobs.ticket_activation.delete.DeleteTicketActivationsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.save.SaveTicketActivationJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.save.SaveTicketActivationsJob;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class TicketActivationJobsModule extends Module {

	@Override
	protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> instances) {
		
		final GetTicketActivationsJob getTicketActivationsJob = new GetTicketActivationsJob(
				serviceLocator.get(PlatformCredentialStorage.class),
				serviceLocator.get(JsonConverter.class)
		);
		addToMap(instances, getTicketActivationsJob);
		
		final SaveTicketActivationsJob.Factory saveTicketActivationsJob = new SaveTicketActivationsJob.Factory(
				serviceLocator.get(PlatformCredentialStorage.class),
				serviceLocator.get(JsonConverter.class)
		);
		addToMap(instances, saveTicketActivationsJob);
		
		// Receives the same read job and bulk save factory instances that were registered above,
		// not new ones.
		addToMap(instances, new SaveTicketActivationJob.Factory(
				getTicketActivationsJob,
				saveTicketActivationsJob
		));
		
		// Also takes the credential storage directly, alongside the shared read and save
		// instances.
		addToMap(instances, new DeleteTicketActivationsJob.Factory(
				getTicketActivationsJob,
				saveTicketActivationsJob,
				serviceLocator.get(PlatformCredentialStorage.class)
		));
	}
}
