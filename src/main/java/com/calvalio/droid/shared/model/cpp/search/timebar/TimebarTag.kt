/*
 * An empty open base type that the tag classes here extend, so tags of different kinds fit in one
 * TimebarTags array.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

open class TimebarTag
