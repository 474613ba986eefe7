/*
 * Three suggestion kinds, named origin, destination and single.
 */
package com.calvalio.droid.shared.ui;

public enum SuggestionTextView$SuggestionType {
    origin,
    destination,
    single,
}
