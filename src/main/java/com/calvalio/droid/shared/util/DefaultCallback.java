/*
 * Empty Callback implementation with no state or behaviour of its own.
 */
package com.calvalio.droid.shared.util;

public class DefaultCallback implements Callback {
}
