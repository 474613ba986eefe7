/*
 * Opens the Android platform key store and wraps it in a KeyStoreProxy that applies brand-prefixed
 * aliases.
 */
package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KeyStoreProvider {
    
    private final PrependBrandFunction prependBrandFunction;
    
    KeyStoreProvider(final PrependBrandFunction prependBrandFunction) {
        this.prependBrandFunction = prependBrandFunction;
    }
    
    public KeyStoreProxy provide() throws
            IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {
        // Each call creates and loads a fresh KeyStore handle and a new proxy; nothing is cached.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use or its methods throw; AndroidKeyStore takes no
        // stream, hence null.
        keyStore.load(null);
        return new KeyStoreProxy(keyStore, prependBrandFunction);
    }
}
