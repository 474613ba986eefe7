package com.belsavik.justride.sdk.platform.storage;

/**
 * Interface for the storage used to keep temporary payment details.
 */
public interface PlatformEncryptedMemoryStorage {
    /**
     * <p>
     * Saves the payment card number, to later be retrieved using
     * {@link #getPaymentCardNumber(String)}.
     * </p>
     * <p>
     * It is passed a key, which must be used to retrieve the value stored.
     * </p>
     * <p>
     * It is passed a value, which should be stored against that key.
     * </p>
     *
     * @param key The key to save with the data.
     * @param data The data to save.
     * @return Result of type {@link Void}, telling whether this operation succeeded or not.
     */
    Result<Void> savePaymentCardNumber(String key, String data);

    /**
     * Retrieves a payment card number that has been stored using
     * {@link #savePaymentCardNumber(String, String)}.
     *
     * @param key The key that was passed to save the number.
     * @return Result of type {@link String}, containing the payment card number or the error.
     */
    Result<String> getPaymentCardNumber(String key);

    /**
     * Removes the payment card number.
     */
    void removePaymentCardNumber();

    /**
     * Saves the security code, to later be retrieved using
     * {@link #getSecurityCode(String)}.
     *
     * @param key The key to save with the data.
     * @param data The data to save.
     * @return Result of type {@link Void}, telling whether this operation succeeded or not.
     */
    Result<Void> saveSecurityCode(String key, String data);

    /**
     * Retrieves a security code that has been stored using
     * {@link #saveSecurityCode(String, String)}.
     *
     * @param key The key that was passed to save the code.
     * @return Result of type {@link String}, containing the security code or the error.
     */
    Result<String> getSecurityCode(String key);

    /**
     * Removes the security code.
     */
    void removeSecurityCode();
}
