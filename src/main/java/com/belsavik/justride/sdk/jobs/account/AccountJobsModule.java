/*
 * Registers the account use cases in the service locator. It fetches the shared AccountBrokerJob
 * and SaveUserAccountJob once and hands the same instances to every use case or factory that needs
 * them. It also builds one GetLoginStatusUseCase, which is both registered and passed to the
 * history use case. Use cases that need input for each call, such as credentials or a product
 * restriction, are registered as factories; the rest are registered as ready instances.
 */
package com.belsavik.justride.sdk.jobs.account;

import com.belsavik.justride.sdk.jobs.account.create.CreateEntitlementUseCase;
import com.belsavik.justride.sdk.jobs.account.create.CreateUserAccountUseCase;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.get.GetAccountHistoryUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetAvailableProductRestrictionsUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetEntitlementUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.login.AccountLoginUseCase;
import com.belsavik.justride.sdk.jobs.account.login.ExternalAccountLoginUseCase;
import com.belsavik.justride.sdk.jobs.account.logout.AccountLogoutUseCase;
import com.belsavik.justride.sdk.jobs.account.save.SaveUserAccountJob;
import com.belsavik.justride.sdk.jobs.account.update.AccountPasswordChangeUseCase;
import com.belsavik.justride.sdk.jobs.account.update.AccountPasswordResetUseCase;
import com.belsavik.justride.sdk.jobs.account.update.UpdateEntitlementUseCase;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The account's use cases: sign-in and out, creation, passwords, entitlements and history, plus
 * the login status and wallet id that purchases and tickets ask for.
 */
public class AccountJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // These lookups run when the module populates, so AccountBrokerJob, SaveUserAccountJob,
        // GetUserAccountJob, DeleteUserAccountJob and GetAppIdJob must already be bound by then.
        final AccountBrokerJob accountBrokerJob = serviceLocator.get(AccountBrokerJob.class);
        final SaveUserAccountJob saveUserAccountJob = serviceLocator.get(SaveUserAccountJob.class);
        // Kept in a local variable so the same instance is registered and also passed to
        // GetAccountHistoryUseCase below. Creating a second one would leave two independent
        // objects.
        final GetLoginStatusUseCase getLoginStatusUseCase = new GetLoginStatusUseCase(serviceLocator.get(GetUserAccountJob.class));
        addToMap(dependencies, getLoginStatusUseCase);
        // The wallet id use case depends only on the app id job, not on the broker.
        addToMap(dependencies, new GetWalletIdUseCase(serviceLocator.get(GetAppIdJob.class)));
        // Login, external login and account creation all receive the same saveUserAccountJob
        // instance.
        addToMap(dependencies, new AccountLoginUseCase.Factory(accountBrokerJob, saveUserAccountJob));
        addToMap(dependencies, new ExternalAccountLoginUseCase.Factory(accountBrokerJob, saveUserAccountJob));
        // Logout gets DeleteUserAccountJob, the counterpart of the save job given to login and
        // creation.
        addToMap(dependencies, new AccountLogoutUseCase(accountBrokerJob, serviceLocator.get(DeleteUserAccountJob.class)));
        addToMap(dependencies, new CreateUserAccountUseCase.Factory(accountBrokerJob, saveUserAccountJob));
        addToMap(dependencies, new CreateEntitlementUseCase.Factory(accountBrokerJob));
        addToMap(dependencies, new GetAccountHistoryUseCase(accountBrokerJob, getLoginStatusUseCase));
        addToMap(dependencies, new GetAvailableProductRestrictionsUseCase(accountBrokerJob));
        addToMap(dependencies, new GetEntitlementUseCase(accountBrokerJob));
        addToMap(dependencies, new AccountPasswordChangeUseCase(accountBrokerJob));
        addToMap(dependencies, new AccountPasswordResetUseCase.Factory(accountBrokerJob));
        addToMap(dependencies, new UpdateEntitlementUseCase(accountBrokerJob));
    }
}
