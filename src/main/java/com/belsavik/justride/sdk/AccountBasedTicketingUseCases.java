package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.generators.abt.AccountBarcodeGenerator;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.abt.AssociateSmartCardUseCase;
import com.belsavik.justride.sdk.jobs.abt.EnrolBarcodeTokenUseCase;
import com.belsavik.justride.sdk.jobs.abt.GetAccountBarcodeGeneratorUseCase;
import com.belsavik.justride.sdk.jobs.abt.GetAllAccountTokensUseCase;
import com.belsavik.justride.sdk.jobs.abt.GetBarcodeTokenUseCase;
import com.belsavik.justride.sdk.jobs.abt.GetPrimaryTapAndRideTokenUseCase;
import com.belsavik.justride.sdk.jobs.abt.UpdateBarcodeTokenUseCase;
import com.belsavik.justride.sdk.models.abt.AccountToken;
import com.belsavik.justride.sdk.models.abt.BarcodeToken;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.List;

/**
 * Facade over the account-based ticketing use cases. Each operation has a callback form and a
 * blocking form. The callback form hands the work to the UseCaseExecutor. The blocking form runs
 * on the calling thread and wraps the JobResult in a UseCaseResult. Keep the two forms in step
 * when changing either one.
 */
public class AccountBasedTicketingUseCases {

	private final ServiceLocator serviceLocator;
	private final UseCaseExecutor useCaseExecutor;

	/*package*/ AccountBasedTicketingUseCases(
		ServiceLocator serviceLocator,
		UseCaseExecutor useCaseExecutor
	) {
		this.serviceLocator = serviceLocator;
		this.useCaseExecutor = useCaseExecutor;
	}

	/**
	 * Associates the smart card with the given id.
	 */
	public void associateSmartCard(
		final String smartCardId,
		UseCaseCallback<List<AccountToken>> callback
	) {
		// The use case is looked up on the caller's thread. Only the call itself runs inside the
		// executor, with smartCardId captured by the lambda.
		AssociateSmartCardUseCase ascuc = serviceLocator.get(AssociateSmartCardUseCase.class);
		UseCase uc = () -> ascuc.associateSmartCard(smartCardId);
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Enrols a {@link BarcodeToken} for this user.
	 */
	public void enrolBarcodeToken(UseCaseCallback<BarcodeToken> callback) {
		EnrolBarcodeTokenUseCase ebtuc = serviceLocator.get(EnrolBarcodeTokenUseCase.class);
		UseCase uc = ebtuc::enrolBarcodeToken;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Returns the {@link AccountBarcodeGenerator} for this account.
	 */
	public void getAccountBarcodeGenerator(UseCaseCallback<AccountBarcodeGenerator> callback) {
		// The receiver of a bound method reference is evaluated at this line. The service lookup
		// therefore happens now, before the work is queued, and a null lookup throws on the
		// caller's thread rather than inside the executor.
		UseCase uc = serviceLocator.get(GetAccountBarcodeGeneratorUseCase.class)::getAccountBarcodeGenerator;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Returns a list of all account tokens for the current user.
	 */
	public void getAllAccountTokens(UseCaseCallback<List<AccountToken>> callback) {
		UseCase uc = serviceLocator.get(GetAllAccountTokensUseCase.class)::getAllAccountTokens;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Returns a {@link BarcodeToken} for this user.
	 */
	public void getBarcodeToken(UseCaseCallback<BarcodeToken> callback) {
		UseCase uc = serviceLocator.get(GetBarcodeTokenUseCase.class)::getBarcodeToken;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Returns the primary tap and ride token.
	 */
	public void getPrimaryTapAndRideToken(UseCaseCallback<AccountToken> callback) {
		UseCase uc = serviceLocator.get(GetPrimaryTapAndRideTokenUseCase.class)::getPrimaryTapAndRideToken;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Synchronises the BarcodeToken.
	 */
	public void syncBarcodeToken(UseCaseCallback<Void> callback) {
		// The public name says sync, but the call made is updateBarcodeToken; both forms delegate
		// to that same method.
		UseCase uc = serviceLocator.get(UpdateBarcodeTokenUseCase.class)::updateBarcodeToken;
		useCaseExecutor.execute(uc, callback);
	}

	/**
	 * Associates the smart card with the given id.
	 */
	public UseCaseResult<List<AccountToken>> associateSmartCard(final String smartCardId) {
		// Blocking forms run the use case on the calling thread and return only once it has
		// produced its JobResult.
		AssociateSmartCardUseCase ascuc = serviceLocator.get(AssociateSmartCardUseCase.class);
		return new UseCaseResult<>(ascuc.associateSmartCard(smartCardId));
	}

	/**
	 * Enrols a {@link BarcodeToken} for this user.
	 */
	public UseCaseResult<BarcodeToken> enrolBarcodeToken() {
		EnrolBarcodeTokenUseCase ebtuc = serviceLocator.get(EnrolBarcodeTokenUseCase.class);
		return new UseCaseResult<>(ebtuc.enrolBarcodeToken());
	}

	/**
	 * Returns the {@link AccountBarcodeGenerator} for this account.
	 */
	public UseCaseResult<AccountBarcodeGenerator> getAccountBarcodeGenerator() {
		GetAccountBarcodeGeneratorUseCase gabguc = serviceLocator.get(GetAccountBarcodeGeneratorUseCase.class);
		return new UseCaseResult<>(gabguc.getAccountBarcodeGenerator());
	}

	/**
	 * Returns a list of all account tokens for the current user.
	 */
	public UseCaseResult<List<AccountToken>> getAllAccountTokens() {
		GetAllAccountTokensUseCase gaatuc = serviceLocator.get(GetAllAccountTokensUseCase.class);
		return new UseCaseResult<>(gaatuc.getAllAccountTokens());
	}

	/**
	 * Returns a {@link BarcodeToken} for this user.
	 */
	public UseCaseResult<BarcodeToken> getBarcodeToken() {
		GetBarcodeTokenUseCase gbtuc = serviceLocator.get(GetBarcodeTokenUseCase.class);
		return new UseCaseResult<>(gbtuc.getBarcodeToken());
	}

	/**
	 * Returns the primary tap and ride token.
	 */
	public UseCaseResult<AccountToken> getPrimaryTapAndRideToken() {
		GetPrimaryTapAndRideTokenUseCase gptartuc = serviceLocator.get(GetPrimaryTapAndRideTokenUseCase.class);
		return new UseCaseResult<>(gptartuc.getPrimaryTapAndRideToken());
	}

	/**
	 * Synchronises the BarcodeToken.
	 */
	public UseCaseResult<Void> syncBarcodeToken() {
		UpdateBarcodeTokenUseCase ubtuc = serviceLocator.get(UpdateBarcodeTokenUseCase.class);
		return new UseCaseResult<>(ubtuc.updateBarcodeToken());
	}
}
