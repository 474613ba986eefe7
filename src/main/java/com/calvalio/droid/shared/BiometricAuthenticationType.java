/*
 * Lists the kinds of biometric authentication: none, touch or face.
 */
package com.calvalio.droid.shared;

public enum BiometricAuthenticationType {
    None,
    Touch,
    Face
}
