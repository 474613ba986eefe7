/*
 * Module that registers network, encrypted storage, location, zip and platform-info services. It
 * builds some of them from services already in the locator: the error converter, branded file
 * storage, secret key provider, AES factories and device id supplier. Those must be resolvable
 * from the locator when this module populates. One AndroidEncryptedFileStorage instance is both
 * registered itself and wrapped by the credential storage, so the two share it. Brand id and
 * environment come from the configuration given to the constructor.
 */
package com.belsavik.justride.sdk.platform;

import android.app.Application;

import com.belsavik.justride.sdk.crypto.AESBytesDecryptor;
import com.belsavik.justride.sdk.crypto.AESBytesEncryptor;
import com.belsavik.justride.sdk.crypto.AESKeyGenerator;
import com.belsavik.justride.sdk.crypto.SecretKeyProvider;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.platform.geolocation.AndroidGeolocationService;
import com.belsavik.justride.sdk.platform.info.AndroidDeviceIdSupplier;
import com.belsavik.justride.sdk.platform.info.AndroidPlatformInfo;
import com.belsavik.justride.sdk.platform.network.AndroidHttpClient;
import com.belsavik.justride.sdk.platform.network.ResponseCallback;
import com.belsavik.justride.sdk.platform.storage.AndroidCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.AndroidEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.AndroidEncryptedMemoryStorage;
import com.belsavik.justride.sdk.platform.storage.BrandedFileStorage;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The platform services built on storage and crypto: HTTP, encrypted files and credentials, the
 * in-memory card store, location and platform facts.
 */
public class AndroidPlatformModule extends Module {

    private final SdkConfiguration configuration;
    private final Application application;

    public AndroidPlatformModule(final SdkConfiguration configuration, final Application application) {
        this.configuration = configuration;
        this.application = application;
    }

    /**
     * Every serviceLocator.get here runs during population, so the modules providing these
     * services must have populated first.
     */
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // A fresh OkHttpClient per population. Failed responses go through a callback factory
        // built on the locator's ExceptionToErrorConverter.
        addToMap(dependencies, new AndroidHttpClient(new OkHttpClient(),
                new ResponseCallback.Factory(serviceLocator.get(ExceptionToErrorConverter.class))));
        // The AES encryptor and decryptor factories resolved here are also passed to the in-memory
        // storage below.
        final AndroidEncryptedFileStorage encryptedFileStorage = new AndroidEncryptedFileStorage(
                serviceLocator.get(BrandedFileStorage.class),
                serviceLocator.get(SecretKeyProvider.class),
                serviceLocator.get(AESBytesEncryptor.Factory.class),
                serviceLocator.get(AESBytesDecryptor.Factory.class));
        addToMap(dependencies, encryptedFileStorage);
        // Wraps the same encryptedFileStorage registered just above, not a second instance.
        addToMap(dependencies, new AndroidCredentialStorage(encryptedFileStorage));
        // Takes an AES key generator factory in place of the SecretKeyProvider used by the file
        // storage.
        addToMap(dependencies, new AndroidEncryptedMemoryStorage(
                serviceLocator.get(AESKeyGenerator.Factory.class),
                serviceLocator.get(AESBytesEncryptor.Factory.class),
                serviceLocator.get(AESBytesDecryptor.Factory.class)));
        addToMap(dependencies, new AndroidGeolocationService(application));
        // Referenced by its fully qualified name because it has no import.
        addToMap(dependencies, new com.belsavik.justride.sdk.platform.storage.AndroidZipUtils());
        // Brand id and environment are read from the configuration at population time and passed
        // as plain values.
        addToMap(dependencies, new AndroidPlatformInfo(application,
                serviceLocator.get(AndroidDeviceIdSupplier.class),
                configuration.getBrandId(),
                configuration.getEnvironment()));
    }
}
