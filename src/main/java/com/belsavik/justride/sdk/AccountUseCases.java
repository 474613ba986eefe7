package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.LoginSerialQueue;
import com.belsavik.justride.sdk.jobs.account.create.CreateEntitlementUseCase;
import com.belsavik.justride.sdk.jobs.account.create.CreateUserAccountUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetAccountHistoryUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetAvailableProductRestrictionsUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetEntitlementUseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.account.login.AccountLoginUseCase;
import com.belsavik.justride.sdk.jobs.account.login.ExternalAccountLoginUseCase;
import com.belsavik.justride.sdk.jobs.account.logout.AccountLogoutUseCase;
import com.belsavik.justride.sdk.jobs.account.update.AccountPasswordChangeUseCase;
import com.belsavik.justride.sdk.jobs.account.update.AccountPasswordResetUseCase;
import com.belsavik.justride.sdk.jobs.account.update.UpdateEntitlementUseCase;
import com.belsavik.justride.sdk.models.account.EntitlementSummary;
import com.belsavik.justride.sdk.models.account.LoginResponse;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.account.ProductRestriction;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.Date;
import java.util.List;

/**
 * Facade over the account use cases, with the same shape as the ticketing facade: callback forms
 * go through the UseCaseExecutor, and blocking forms run on the calling thread. Login,
 * external-token login and account creation are the only calls routed through LoginSerialQueue, in
 * both their callback and blocking forms.
 */
public class AccountUseCases {

	private final ServiceLocator serviceLocator;
	private final UseCaseExecutor useCaseExecutor;

	/*package*/ AccountUseCases(ServiceLocator serviceLocator, UseCaseExecutor useCaseExecutor) {
		this.serviceLocator = serviceLocator;
		this.useCaseExecutor = useCaseExecutor;
	}

	/**
	 * This method will make a call to log an account into the platform with the credentials provided.
	 *
	 * @param username is the account's unique identity
	 * @param password is the account's password
	 * @param rememberMe triggers the storing of the credentials provided
	 */
	public void accountLogin(
		String username,
		String password,
		boolean rememberMe,
		UseCaseCallback<LoginResponse> callback
	) {

		// The factory builds a fresh use case holding these credentials on the caller's thread.
		// Only queueing and running it happen inside the executor.
		AccountLoginUseCase aluc = serviceLocator.get(AccountLoginUseCase.Factory.class).create(
				username,
				password,
				rememberMe
		);
		// Goes through the shared LoginSerialQueue singleton instead of calling the use case
		// directly. createAccount and loginWithExternalToken use the same queue, so a new
		// login-type flow should go through it as well.
		UseCase uc = () -> LoginSerialQueue.INSTANCE.queueUseCase(aluc);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Logs an account user out of the platform.
	 */
	public void accountLogout(UseCaseCallback<Void> callback) {
		// This overload is given the class rather than an instance, so the lookup is left to the
		// executor. The blocking accountLogout resolves the use case from the service locator
		// instead.
		useCaseExecutor.execute(AccountLogoutUseCase.class, callback);
	}

	/**
	 * Cancels an existing entitlement.
	 *
	 * @param entitlementSummary is a model of an existing user entitlement
	 */
	public void cancelEntitlement(
		EntitlementSummary entitlementSummary,
		UseCaseCallback<EntitlementSummary> callback
	) {
		UpdateEntitlementUseCase ueuc = serviceLocator.get(UpdateEntitlementUseCase.class);
		// Cancel and payment update share UpdateEntitlementUseCase: cancel goes through
		// cancelEntitlement and update through updateProofId.
		UseCase uc = () -> ueuc.cancelEntitlement(entitlementSummary);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * This will enable a logged in user to change their password to a new string.
	 *
	 * @param oldPassword is the current password string
	 * @param newPassword is the new password string
	 */
	public void changeAccountPassword(String oldPassword, String newPassword, UseCaseCallback<Void> callback) {
		AccountPasswordChangeUseCase apcuc = serviceLocator.get(AccountPasswordChangeUseCase.class);
		UseCase uc = () -> apcuc.execute(oldPassword, newPassword);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Creates an account with the passed credentials.
	 *
	 * @param username is the account's unique username
	 * @param password is the account's password
	 */
	public void createAccount(
		final String username,
		final String password,
		UseCaseCallback<UserAccount> callback
	) {
		CreateUserAccountUseCase cuauc = serviceLocator.get(
				CreateUserAccountUseCase.Factory.class).create(username, password);
		// Account creation is queued on the same LoginSerialQueue as the login calls.
		UseCase uc = () -> LoginSerialQueue.INSTANCE.queueUseCase(cuauc);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Creates an entitlement for the given product restriction.
	 *
	 * @param productRestriction   is the product type to create the entitlement for
	 * @param paymentInformationId is the existing payment method id to use
	 */
	public void createEntitlement(
		ProductRestriction productRestriction,
		String paymentInformationId,
		UseCaseCallback<EntitlementSummary> callback
	) {
		CreateEntitlementUseCase ceuc = serviceLocator.get(CreateEntitlementUseCase.Factory.class).create(
				productRestriction,
				paymentInformationId
		);
		// The use case instance itself is handed to the executor, with no lambda wrapper. Its
		// arguments were already fixed by the factory above.
		useCaseExecutor.execute(ceuc, callback);
	}

	/**
	 * Returns a list of entitlements for the logged in user.
	 */
	public void getAccountEntitlements(UseCaseCallback<List<EntitlementSummary>> callback) {
		GetEntitlementUseCase geuc = serviceLocator.get(GetEntitlementUseCase.class);
		useCaseExecutor.execute(geuc, callback);
	}

	/**
	 * Returns the history of the account as a string.
	 */
	public UseCaseResult<String> getAccountHistory(
		final int resultCount,
		final String cursor,
		Date minimumDate,
		Date maximumDate
	) {
		// resultCount, cursor and both dates are passed on unchecked. Any range, null or ordering
		// rules are left to GetAccountHistoryUseCase.
		JobResult accountHistory = serviceLocator.get(GetAccountHistoryUseCase.class)
				.getAccountHistory(resultCount, cursor, minimumDate, maximumDate);
		// The String type comes only from this method's declaration, because the JobResult is not
		// typed here. Keep it matching what getAccountHistory returns.
		return new UseCaseResult<>(accountHistory);
	}

	/**
	 * Returns the list of {@link ProductRestriction}s available in this platform.
	 */
	public void getAvailableProductRestrictions(UseCaseCallback<List<ProductRestriction>> callback) {
		GetAvailableProductRestrictionsUseCase gapruc = serviceLocator.get(GetAvailableProductRestrictionsUseCase.class);
		useCaseExecutor.execute(gapruc, callback);
	}

	/**
	 * Returns the {@link LoginStatus}.
	 */
	public void getLoginStatus(UseCaseCallback<LoginStatus> callback) {
		GetLoginStatusUseCase glsuc = serviceLocator.get(GetLoginStatusUseCase.class);
		// A method reference is passed here instead of the instance. glsuc is bound now, and
		// execute runs when the executor invokes it.
		useCaseExecutor.execute(glsuc::execute, callback);
	}

	/**
	 * This will log an account into the platform with an external token as opposed to the username/password combination.
	 */
	public void loginWithExternalToken(final String token, final boolean rememberMe, UseCaseCallback<LoginResponse> callback) {
		ExternalAccountLoginUseCase ealuc = serviceLocator.get(
				ExternalAccountLoginUseCase.Factory.class).create(token, rememberMe);
		UseCase uc = () -> LoginSerialQueue.INSTANCE.queueUseCase(ealuc);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Requests a password reset for the specified username.
	 *
	 * @param username the username of the account for which a new password will be created.
	 */
	public void resetAccountPassword(String username, UseCaseCallback<Void> callback) {
		AccountPasswordResetUseCase.Factory factory = serviceLocator.get(AccountPasswordResetUseCase.Factory.class);
		// Each call creates a new reset use case from the factory, bound to this username, and
		// hands it to the executor as is.
		useCaseExecutor.execute(factory.create(username), callback);
	}

	/**
	 * Updates the payment id of an existing entitlement.
	 *
	 * @param entitlementSummary is a model of an existing user entitlement
	 * @param newPaymentId       is an existing saved payment id for the user account
	 */
	public void updateEntitlement(
		EntitlementSummary entitlementSummary,
		String newPaymentId,
		UseCaseCallback<EntitlementSummary> callback
	) {
		UpdateEntitlementUseCase ueuc = serviceLocator.get(UpdateEntitlementUseCase.class);
		// newPaymentId is passed on as the entitlement's proof id.
		UseCase uc = () -> ueuc.updateProofId(entitlementSummary, newPaymentId);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Logs an account user out of the platform.
	 */
	public UseCaseResult<Void> accountLogout() {
		// Unlike the callback form, this resolves the logout use case here and runs it on the
		// calling thread.
		AccountLogoutUseCase aluc = serviceLocator.get(AccountLogoutUseCase.class);
		return new UseCaseResult<>(aluc.execute());
	}

	/**
	 * Returns a list of entitlements for the logged in user.
	 */
	public UseCaseResult<List<EntitlementSummary>> getAccountEntitlements() {
		GetEntitlementUseCase geuc = serviceLocator.get(GetEntitlementUseCase.class);
		return new UseCaseResult<>(geuc.execute());
	}

	/**
	 * Returns the list of {@link ProductRestriction}s available in this platform.
	 */
	public UseCaseResult<List<ProductRestriction>> getAvailableProductRestrictions() {
		GetAvailableProductRestrictionsUseCase gapruc = serviceLocator.get(GetAvailableProductRestrictionsUseCase.class);
		return new UseCaseResult<>(gapruc.execute());
	}

	/**
	 * Returns the {@link LoginStatus}.
	 */
	public UseCaseResult<LoginStatus> getLoginStatus() {
		GetLoginStatusUseCase glsuc = serviceLocator.get(GetLoginStatusUseCase.class);
		return new UseCaseResult<>(glsuc.execute());
	}

	/**
	 * Requests a password reset for the specified username.
	 *
	 * @param username the username of the account for which a new password will be created.
	 */
	public UseCaseResult<Void> resetAccountPassword(String username) {
		AccountPasswordResetUseCase apruc = serviceLocator.get(AccountPasswordResetUseCase.Factory.class).create(username);
		return new UseCaseResult<>(apruc.execute());
	}

	/**
	 * Cancels an existing entitlement.
	 *
	 * @param entitlementSummary is a model of an existing user entitlement
	 * @return the updated EntitlementSummary object
	 */
	public UseCaseResult<EntitlementSummary> cancelEntitlement(EntitlementSummary entitlementSummary) {
		JobResult jobResult = serviceLocator.get(UpdateEntitlementUseCase.class).cancelEntitlement(entitlementSummary);
		return new UseCaseResult<>(jobResult);
	}

	/**
	 * This will enable a logged in user to change their password to a new string.
	 *
	 * @param oldPassword is the current password string
	 * @param newPassword is the new password string
	 */
	public UseCaseResult<Void> changeAccountPassword(String oldPassword, String newPassword) {
		JobResult jobResult = serviceLocator.get(AccountPasswordChangeUseCase.class).execute(oldPassword, newPassword);
		return new UseCaseResult<>(jobResult);
	}

	/**
	 * Creates an entitlement for the given product restriction.
	 *
	 * @param productRestriction   is the product type to create the entitlement for
	 * @param paymentInformationId is the existing payment method id to use
	 * @return the created EntitlementSummary
	 */
	public UseCaseResult<EntitlementSummary> createEntitlement(
		ProductRestriction productRestriction,
		String paymentInformationId
	) {
		CreateEntitlementUseCase ceuc = serviceLocator.get(CreateEntitlementUseCase.Factory.class).create(productRestriction, paymentInformationId);
		return new UseCaseResult<>(ceuc.execute());
	}

	/**
	 * Returns the history of the account as a string.
	 */
	public void getAccountHistory(
		final int resultCount,
		final String cursor,
		Date minimumDate,
		Date maximumDate,
		UseCaseCallback<String> callback
	) {
		GetAccountHistoryUseCase gahuc = serviceLocator.get(GetAccountHistoryUseCase.class);
		// Callback form of getAccountHistory. The arguments are captured by the lambda and, as in
		// the blocking form, passed on unchecked.
		UseCase uc = () -> gahuc.getAccountHistory(resultCount, cursor, minimumDate, maximumDate);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Updates the payment id of an existing entitlement.
	 *
	 * @param entitlementSummary is a model of an existing user entitlement
	 * @param newPaymentId       is an existing saved payment id for the user account
	 * @return the updated EntitlementSummary object
	 */
	public UseCaseResult<EntitlementSummary> updateEntitlement(
		EntitlementSummary entitlementSummary,
		String newPaymentId
	) {
		JobResult jobResult = serviceLocator.get(UpdateEntitlementUseCase.class).updateProofId(entitlementSummary, newPaymentId);
		return new UseCaseResult<>(jobResult);
	}

	/**
	 * This method will make a call to log an account into the platform with the credentials provided.
	 *
	 * @param username is the account's unique identity
	 * @param password is the account's password
	 * @param rememberMe triggers the storing of the credentials provided
	 */
	public UseCaseResult<LoginResponse> accountLogin(
		final String username,
		final String password,
		final boolean rememberMe
	) {
		AccountLoginUseCase aluc = serviceLocator.get(AccountLoginUseCase.Factory.class).create(
				username,
				password,
				rememberMe
		);
		// The blocking login still goes through LoginSerialQueue, joining the same queue as the
		// callback form while the caller waits for the result.
		return new UseCaseResult<>(LoginSerialQueue.INSTANCE.queueUseCase(aluc));
	}

	/**
	 * Creates an account with the passed credentials.
	 *
	 * @param username is the account's unique username
	 * @param password is the account's password
	 */
	public UseCaseResult<UserAccount> createAccount(
		final String username,
		final String password
	) {
		CreateUserAccountUseCase cuauc = serviceLocator.get(
				CreateUserAccountUseCase.Factory.class).create(username, password);
		return new UseCaseResult<>(LoginSerialQueue.INSTANCE.queueUseCase(cuauc));
	}

	/**
	 * This will log an account into the platform with an external token as opposed to the username/password combination.
	 */
	public UseCaseResult<LoginResponse> loginWithExternalToken(
		final String token,
		final boolean rememberMe
	) {
		ExternalAccountLoginUseCase ealuc = serviceLocator.get(
				ExternalAccountLoginUseCase.Factory.class).create(token, rememberMe);
		// Uses the same queue as the other login paths. The token and rememberMe flag are fixed in
		// the use case before it is queued.
		return new UseCaseResult<>(LoginSerialQueue.INSTANCE.queueUseCase(ealuc));
	}
}
