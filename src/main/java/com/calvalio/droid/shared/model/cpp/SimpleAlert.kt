/*
 * Holds an alert's title and message text, both non-null.
 */
package com.calvalio.droid.shared.model.cpp

class SimpleAlert(val title: String, val message: String)
