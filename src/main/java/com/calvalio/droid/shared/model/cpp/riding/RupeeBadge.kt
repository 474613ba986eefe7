/*
 * Pairs an integer amount with a precision, both stored as given.
 */
package com.calvalio.droid.shared.model.cpp.riding

class RupeeBadge(val amount: Int, val precision: Int)
