/*
 * Declares a final class with no members, so it defines no constants.
 */
package com.calvalio.droid.shared.model.cpp;

public final class ShareConstants {
}
