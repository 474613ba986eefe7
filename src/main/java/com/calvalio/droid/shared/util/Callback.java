/*
 * Marker interface declaring no methods; DefaultCallback implements it without adding any.
 */
package com.calvalio.droid.shared.util;

public interface Callback {
}
