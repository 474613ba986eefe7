package com.calvalio.droid.shared.model

/**
 * Wrapper class to hold an integer.
 */
class IndexHolder(val value: Int)
