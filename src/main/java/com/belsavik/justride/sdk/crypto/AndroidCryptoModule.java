/*
 * Builds and registers the SDK's crypto components in the service locator. Each getter creates its
 * component on first use, caches it in a field and returns the same instance afterwards. Shared
 * pieces are therefore wired once: KeyStorageAES and SecretKeyProvider receive the same
 * AESKeyGenerator.Factory, and MasterKeyProvider receives the same KeyStorageAES. Platform
 * services such as BrandedFileStorage, PrependBrandFunction and AndroidOSVersionSupplier are
 * pulled from the locator, so they must be bound before populateDependencies runs.
 */
package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;
import com.belsavik.justride.sdk.platform.info.AndroidOSVersionSupplier;
import com.belsavik.justride.sdk.platform.storage.BrandedFileStorage;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class AndroidCryptoModule extends Module {
    
    /**
     * Each cached field stays null until its getter first runs, and is then reused for the
     * module's lifetime.
     */
    private AESBytesDecryptor.Factory aesBytesDecryptorFactory;
    private AESBytesEncryptor.Factory aesBytesEncryptorFactory;
    private AESKeyGenerator.Factory aesKeyGeneratorFactory;
    private KeyStorageAES keyStorageAES;
    private KeyStoreProvider keyStoreProvider;
    private MasterKeyProvider masterKeyProvider;
    private SecretKeyProvider secretKeyProvider;
    
    private AESBytesDecryptor.Factory getAESBytesDecryptorFactory() {
        if (aesBytesDecryptorFactory == null) {
            aesBytesDecryptorFactory = new AESBytesDecryptor.Factory();
        }
        return aesBytesDecryptorFactory;
    }
    
    private AESBytesEncryptor.Factory getAESBytesEncryptorFactory() {
        if (aesBytesEncryptorFactory == null) {
            aesBytesEncryptorFactory = new AESBytesEncryptor.Factory();
        }
        return aesBytesEncryptorFactory;
    }
    
    private AESKeyGenerator.Factory getAESKeyGeneratorFactory() {
        if (aesKeyGeneratorFactory == null) {
            aesKeyGeneratorFactory = new AESKeyGenerator.Factory();
        }
        return aesKeyGeneratorFactory;
    }
    
    /**
     * The locator argument is read only on the first call; later calls return the cached instance
     * and ignore it.
     */
    private KeyStorageAES getKeyStorageAES(final ServiceLocator serviceLocator) {
        if (keyStorageAES == null) {
            keyStorageAES = new KeyStorageAES(
                    getAESKeyGeneratorFactory(),
                    serviceLocator.get(BrandedFileStorage.class),
                    getKeyStoreProvider(serviceLocator),
                    serviceLocator.get(AndroidOSVersionSupplier.class));
        }
        return keyStorageAES;
    }
    
    private KeyStoreProvider getKeyStoreProvider(final ServiceLocator serviceLocator) {
        if (keyStoreProvider == null) {
            keyStoreProvider = new KeyStoreProvider(serviceLocator.get(PrependBrandFunction.class));
        }
        return keyStoreProvider;
    }
    
    private MasterKeyProvider getMasterKeyProvider(final ServiceLocator serviceLocator) {
        if (masterKeyProvider == null) {
            masterKeyProvider = new MasterKeyProvider(
                    getKeyStorageAES(serviceLocator),
                    serviceLocator.get(BrandedFileStorage.class));
        }
        return masterKeyProvider;
    }
    
    /**
     * Top of the dependency chain: the first call also builds the master key provider, key storage
     * and key store provider if they do not exist yet.
     */
    private SecretKeyProvider getSecretKeyProvider(final ServiceLocator serviceLocator) {
        if (secretKeyProvider == null) {
            secretKeyProvider = new SecretKeyProvider(
                    serviceLocator.get(BrandedFileStorage.class),
                    getMasterKeyProvider(serviceLocator),
                    getAESKeyGeneratorFactory(),
                    getAESBytesDecryptorFactory(),
                    getAESBytesEncryptorFactory());
        }
        return secretKeyProvider;
    }
    
    /**
     * Call order here does not affect wiring, because each getter builds its own prerequisites and
     * the caches return the same objects. Every registered instance is therefore the one the
     * others hold.
     */
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator,
                                        final Map<Binding, Object> dependencies) {
        addToMap(dependencies, getKeyStoreProvider(serviceLocator));
        addToMap(dependencies, getKeyStorageAES(serviceLocator));
        addToMap(dependencies, getAESKeyGeneratorFactory());
        addToMap(dependencies, getAESBytesDecryptorFactory());
        addToMap(dependencies, getAESBytesEncryptorFactory());
        addToMap(dependencies, getMasterKeyProvider(serviceLocator));
        addToMap(dependencies, getSecretKeyProvider(serviceLocator));
    }
}
