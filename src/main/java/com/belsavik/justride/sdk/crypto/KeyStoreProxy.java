/*
 * Every public method passes its alias through PrependBrandFunction before touching the platform
 * store. Callers therefore use plain aliases, while the store holds the branded ones. Secret keys
 * are stored with one fixed protection policy: usable for both encryption and decryption, CBC mode
 * with PKCS7 padding, and no user authentication.
 */
package com.belsavik.justride.sdk.crypto;

import android.security.keystore.KeyProtection;

import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;

import javax.crypto.SecretKey;

/**
 * Wrapper around {@link KeyStore}.
 * The main purpose is to prepend an alias with a brand identifier.
 */
public class KeyStoreProxy {
    
    private final KeyStore keyStore;
    private final PrependBrandFunction prependBrandFunction;
    
    
    KeyStoreProxy(final KeyStore keyStore, final PrependBrandFunction prependBrandFunction) {
        this.keyStore = keyStore;
        this.prependBrandFunction = prependBrandFunction;
    }
    
    private String getBrandedAlias(final String alias) {
        return prependBrandFunction.apply(alias);
    }
    
    /**
     * Disabling randomized encryption lets callers supply their own IV when encrypting with these
     * keys.
     */
    private KeyStore.ProtectionParameter getSecretKeyProtectionParameter() {
        // purposes: encrypt | decrypt
        return new KeyProtection.Builder(3)
                .setBlockModes("CBC")
                .setEncryptionPaddings("PKCS7Padding")
                .setRandomizedEncryptionRequired(false)
                .setUserAuthenticationRequired(false)
                .build();
    }
    
    // Proxy Methods
    
    public void deleteEntry(final String alias) throws KeyStoreException {
        final String brandedAlias = getBrandedAlias(alias);
        
        keyStore.deleteEntry(brandedAlias);
    }
    
    public KeyStore.Entry getEntry(final String alias) throws
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableEntryException {
        final String brandedAlias = getBrandedAlias(alias);
        
        // A null protection parameter is passed because platform key store entries carry no
        // password. A missing alias yields null rather than an exception.
        return keyStore.getEntry(brandedAlias, null);
    }
    
    public Key getKey(final String alias) throws
            KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException {
        final String brandedAlias = getBrandedAlias(alias);
        
        return keyStore.getKey(brandedAlias, null);
    }
    
    /**
     * Package-private access to the raw store, whose methods take aliases without the brand
     * prefix.
     */
    KeyStore getKeyStore() {
        return keyStore;
    }
    
    public void setEntry(final String alias, final SecretKey secretKey) throws KeyStoreException {
        final String brandedAlias = getBrandedAlias(alias);
        final KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
        final KeyStore.ProtectionParameter protectionParameter = getSecretKeyProtectionParameter();
        
        // Per the KeyStore contract, an existing entry under the same branded alias is
        // overwritten.
        keyStore.setEntry(brandedAlias, secretKeyEntry, protectionParameter);
    }
}
