/*
 * Decides whether fingerprint authentication can be used and returns Touch or None. Below API
 * level M the answer is always None. From M on, the device needs a secure keyguard, then
 * fingerprint hardware with at least one enrolled finger.
 */
package app.biometric

import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.calvalio.droid.shared.BiometricAuthenticationType

object BiometricSupport {
  @JvmStatic fun getAuthenticationType(context: Context): BiometricAuthenticationType {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      getSecureDeviceType(context)
    } else {
      BiometricAuthenticationType.None
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  fun getSecureDeviceType(context: Context): BiometricAuthenticationType {
    val keyguardManager = context.getSystemService(KeyguardManager::class.java)
    if (!keyguardManager!!.isKeyguardSecure) {
      return BiometricAuthenticationType.None
    }

    return getTouchAuthenticationType(context)
  }

  fun getTouchAuthenticationType(context: Context): BiometricAuthenticationType {
    try {
      val fingerprintManagerCompat = FingerprintManagerCompat.from(context)
      return if (fingerprintManagerCompat.isHardwareDetected && fingerprintManagerCompat.hasEnrolledFingerprints()) {
        BiometricAuthenticationType.Touch
      } else {
        BiometricAuthenticationType.None
      }
    } catch (ignore: Exception) {
      return BiometricAuthenticationType.None
    }
  }
}
