package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.inappmessaging.GetMainMessageUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

public class InAppMessagingUseCases {

   private final ServiceLocator serviceLocator;
   private final UseCaseExecutor useCaseExecutor;

   InAppMessagingUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
       this.serviceLocator = serviceLocator;
       this.useCaseExecutor = useCaseExecutor;
   }

    /**
     * Retrieves the current in-app message from the sdk
     *
     * @param callback Callback containing the message for the in-app message screen
     */
    public void getMainMessage(final UseCaseCallback<String> callback) {
        final GetMainMessageUseCase job = this.serviceLocator.get(GetMainMessageUseCase.class);
        // The method reference adapts getMainMessage to UseCase so the executor can run it.
        final UseCase<String> useCase = job::getMainMessage;
        this.useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Retrieves the current in-app message from the sdk
     *
     * @return UseCaseResult containing the message for the in-app message screen
     */
    public UseCaseResult<String> getMainMessage() {
        final GetMainMessageUseCase job = this.serviceLocator.get(GetMainMessageUseCase.class);
        // The cast gives the method reference a target type. The use case then executes
        // immediately on the caller's thread.
        final Job useCase = (UseCase<String>) job::getMainMessage;
        return new UseCaseResult<>(useCase.execute());
    }
}
