/*
 * Builds the ordered list of job modules that fills the service locator. Each module gets the
 * parts of the SDK configuration it needs: the whole configuration, the brand id, the brand name
 * or the hostname. Every call makes new instances of all modules. The ticket jobs module receives
 * the device's default time zone id as read at that moment.
 */
package com.belsavik.justride.sdk.jobs;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.abt.AccountBarcodeDisplayModule;
import com.belsavik.justride.sdk.jobs.abt.AccountBasedTicketingJobsModule;
import com.belsavik.justride.sdk.jobs.account.AccountJobsModule;
import com.belsavik.justride.sdk.jobs.brand_data.BrandDataJobsModule;
import com.belsavik.justride.sdk.jobs.common.CommonJobsModule;
import com.belsavik.justride.sdk.jobs.inappmessaging.InAppMessagingModule;
import com.belsavik.justride.sdk.jobs.network.datastore.DataStoreHttpJobsModule;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJobsModule;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJobsModule;
import com.belsavik.justride.sdk.jobs.purchase.PurchaseJobsModule;
import com.belsavik.justride.sdk.jobs.ticket.TicketDisplayBundleModule;
import com.belsavik.justride.sdk.jobs.ticket.TicketJobsModule;
import com.belsavik.justride.sdk.jobs.ticket_activation.ActivateTicketsJobModule;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationJobsModule;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The job modules, in the order they fill the locator: a module only finds what the modules
 * before it bound.
 */
public final class JobModules {

    /**
     * Private constructor: only the static getModules is used.
     */
    private JobModules() {
    }

    public static List<Module> getModules(final SdkConfiguration configuration) {
        final List<Module> modules = new ArrayList<>();
        // AccountJobsModule looks up AccountBrokerJob, SaveUserAccountJob and other jobs from the
        // locator, so those must already be bound when it runs.
        modules.add(new AccountJobsModule());
        modules.add(new DataStoreHttpJobsModule(configuration));
        modules.add(new ETAHttpJobsModule(configuration));
        modules.add(new FOrcHttpJobsModule(configuration));
        // InAppMessagingModule takes brand id then hostname, while BrandDataJobsModule on the next
        // line takes hostname then brand id. Both are Strings, so swapping them would still
        // compile.
        modules.add(new InAppMessagingModule(configuration.getBrandId(), configuration.getHostname()));
        modules.add(new BrandDataJobsModule(configuration.getHostname(), configuration.getBrandId()));
        modules.add(new TicketActivationJobsModule());
        // TimeZone.getDefault() is read once here, so a later change of the device zone reaches
        // this module only when getModules runs again.
        modules.add(new TicketJobsModule(TimeZone.getDefault().getID()));
        modules.add(new com.belsavik.justride.sdk.jobs.wallet.WalletJobsModule());
        modules.add(new ActivateTicketsJobModule());
        modules.add(new PurchaseJobsModule(configuration.getBrandId()));
        modules.add(new AccountBasedTicketingJobsModule(configuration));
        modules.add(new TicketDisplayBundleModule(configuration.getBrandId(), configuration.getBrandName()));
        // After the display bundle module, whose dynamic payload job the account barcode uses.
        modules.add(new AccountBarcodeDisplayModule());
        modules.add(new CommonJobsModule());
        // The returned list is a new, mutable ArrayList that belongs to the caller.
        return modules;
    }
}
