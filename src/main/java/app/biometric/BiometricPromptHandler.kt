/*
 * Runs a fingerprint check through FingerprintManagerCompat and reports its outcome to a Callback.
 * Each authenticateWith call makes a fresh CancellationSignal, and cancel() fires it and sets a
 * flag so that the error which follows is not reported as a failure.
 */
package app.biometric

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.calvalio.droid.shared.BiometricAuthenticationType

class BiometricPromptHandler(private val callback: Callback, private val context: Context) : FingerprintManagerCompat.AuthenticationCallback() {
  private val biometricPrompt: FingerprintManagerCompat = FingerprintManagerCompat.from(context)
  private var cancellationSignal: CancellationSignal? = null
  private var cancelled = false

  override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
    if (!cancelled) callback.onFailure()
  }

  override fun onAuthenticationFailed() {
    callback.onFailure()
  }

  override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
    callback.onSuccess()
  }

  fun authenticate() {
    authenticateWith(null)
  }

  fun authenticateWith(cryptoObject: FingerprintManagerCompat.CryptoObject?) {
    // Only Touch starts a check. Otherwise nothing runs and neither callback method is called.
    if (BiometricSupport.getAuthenticationType(context) != BiometricAuthenticationType.Touch) return

    cancellationSignal = CancellationSignal()
    // Cleared so that this attempt's errors reach onFailure even after an earlier cancel().
    cancelled = false
    biometricPrompt.authenticate(cryptoObject, 0, cancellationSignal!!, this, null)
  }

  fun cancel() {
    if (cancellationSignal != null) {
      cancelled = true
      cancellationSignal!!.cancel()
      cancellationSignal = null
    }
  }

  interface Callback {
    fun onSuccess()
    fun onFailure()
  }
}
