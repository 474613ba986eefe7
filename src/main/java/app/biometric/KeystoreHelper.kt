package app.biometric

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

object KeystoreHelper {

  /**
   * Must match the block mode and padding set in createKey, or cipher init fails.
   */
  private val transformation get() = KeyProperties.KEY_ALGORITHM_AES + "/"+ KeyProperties.BLOCK_MODE_CBC + "/"+ KeyProperties.ENCRYPTION_PADDING_PKCS7

  /**
   * A null alias uses "default_key", the same fallback as initCipher. Generating under an existing
   * alias replaces that key.
   */
  fun createKey(invalidatedByBiometricEnrollment: Boolean, validitySeconds: Int, keyAlias: String?) {
    // Generate an AES key in the Android key store
    val keyStore: KeyStore
    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore")
    } catch (e: KeyStoreException) {
      throw RuntimeException("Failed to get an instance of KeyStore", e)
    }

    val keyGen: KeyGenerator
    try {
      keyGen = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES,
        "AndroidKeyStore"
      )
    } catch (e: NoSuchAlgorithmException) {
      throw RuntimeException("Failed to get an instance of KeyGenerator", e)
    } catch (e: NoSuchProviderException) {
      throw RuntimeException("Failed to get an instance of KeyGenerator", e)
    }

    try {
      keyStore.load(null)
      val builder = KeyGenParameterSpec.Builder(keyAlias ?: "default_key",
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        .setUserAuthenticationRequired(true)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
      // With no validity duration set, every use of the key needs authentication.
      if (validitySeconds >= 1) {
        builder.setUserAuthenticationValidityDurationSeconds(validitySeconds)
      }

      // setInvalidatedByBiometricEnrollment exists only from API 24.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
      }
      keyGen.init(builder.build())
      keyGen.generateKey()
    } catch (e: Exception) {
      throw RuntimeException(e)
    }
  }

  fun createCipher() : Cipher {
    return Cipher.getInstance(transformation)
  }

  fun initCipher(context: Context, cipher: Cipher, mode: Int, keyAlias: String?, ivKey: String) : Boolean {
    val keystore = KeyStore.getInstance("AndroidKeyStore")
    keystore.load(null)
    // False when no key exists under the alias, so callers can skip encrypting or decrypting.
    val key = keystore.getKey(keyAlias ?: "default_key", null) as SecretKey?
    if (key == null) {
      return false
    }

    // When encrypting, the cipher picks a random IV. When decrypting, the IV saved under ivKey
    // is used.
    if (mode == Cipher.ENCRYPT_MODE) {
      cipher.init(mode, key)
    } else {
      cipher.init(mode, key, getIv(context, ivKey))
    }

    return true
  }

  fun removeValue(context: Context, key: String) =
    getPrefs(context).edit().remove(key).apply()


  fun encryptAndStore(context: Context, key: String, value: String, keyAlias: String) {
    // A new key is generated before every store, under an alias of the value's own, so each value
    // is encrypted under a fresh key and the values stored before it keep theirs.
    val valueAlias = keyAlias + "_" + key
    createKey(false, 60, valueAlias)
    val cipher = createCipher()
    if (initCipher(context, cipher, Cipher.ENCRYPT_MODE, valueAlias, key + "_iv")) {
      val cipherText = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
      // The IV is stored beside its value, under the value's key with "_iv".
      getPrefs(context).edit()
        .putString(key, Base64.encodeToString(cipherText, Base64.DEFAULT))
        .putString(key + "_iv", Base64.encodeToString(cipher.iv, Base64.DEFAULT))
        .apply()
    }
  }

  fun decryptValue(context: Context, key: String, keyAlias: String): String {
    val cipherText = getPrefs(context).getString(key, null) ?: return ""
    val cipher = createCipher()
    // A value stored with no IV of its own was encrypted under the alias itself and "cipher_iv".
    val hasOwnIv = getPrefs(context).contains(key + "_iv")
    if (initCipher(context, cipher, Cipher.DECRYPT_MODE, if (hasOwnIv) keyAlias + "_" + key else keyAlias, if (hasOwnIv) key + "_iv" else "cipher_iv")) {
      val plainText = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT))
      return String(plainText, Charsets.UTF_8)
    } else {
      // Empty string when no key exists under the alias.
      return ""
    }
  }

  private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

  fun getIv(context: Context, ivKey: String): IvParameterSpec {
    val encodedIv = getPrefs(context).getString(ivKey, null)
    val iv = Base64.decode(encodedIv, Base64.DEFAULT)
    return IvParameterSpec(iv)
  }
}
