/*
 * Registers the jobs that store the user account, plus the ticket activation extra info storage,
 * in the dependency map. The three account jobs share one encrypted file storage taken from the
 * locator. The get and save jobs also share one JSON converter. The activation storage uses the
 * credential storage instead. The locator must already supply the encrypted file storage, the JSON
 * converter and the credential storage when this module fills its map.
 */
package com.belsavik.justride.sdk.jobs.storage;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.save.SaveUserAccountJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationExtraInfoStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The jobs that read, keep and forget the signed-in account, and the activations' extra info.
 */
public class StorageJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        final PlatformEncryptedFileStorage storage = serviceLocator.get(PlatformEncryptedFileStorage.class);
        final JsonConverter jsonConverter = serviceLocator.get(JsonConverter.class);
        addToMap(dependencies, new GetUserAccountJob(storage, jsonConverter));
        addToMap(dependencies, new SaveUserAccountJob(storage, jsonConverter));
        addToMap(dependencies, new DeleteUserAccountJob(storage));
        addToMap(dependencies, new TicketActivationExtraInfoStorage(serviceLocator.get(PlatformCredentialStorage.class)));
    }
}
