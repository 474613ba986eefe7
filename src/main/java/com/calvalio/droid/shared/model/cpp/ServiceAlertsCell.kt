package com.calvalio.droid.shared.model.cpp

/**
 * One row of an alert section. The native core builds one of the subclasses; nativeHandle is the
 * action ref a tap sends back (0 when the row has none). Rows compare by content so the section
 * lists can be diffed.
 */
abstract class ServiceAlertsCell(val nativeHandle: Long)
