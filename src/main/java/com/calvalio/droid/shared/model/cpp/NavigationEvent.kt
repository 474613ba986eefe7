/*
 * Immutable record of one navigation event, a type string and a timestamp.
 */
package com.calvalio.droid.shared.model.cpp

class NavigationEvent(val type: String, val timestamp: Long)
