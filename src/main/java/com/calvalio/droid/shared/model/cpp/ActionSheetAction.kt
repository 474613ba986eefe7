/*
 * Holds one action sheet entry. A timeout of -1 becomes null; any other value is passed to
 * FinalizeDispatcher when the object is finalized.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class ActionSheetAction(val title: String, style: Int, val color: Colors, timeout: Long) {
	enum class Style {
		DEFAULT, CANCEL
	}

	/**
	 * The style integer is an ordinal, so only 0 or 1 is accepted without an exception.
	 */
	private val style: Style = Style.values()[style]
	var timeout: Long? = if (timeout != -1L) timeout else null
		private set

	protected fun finalize() {
		if (timeout != null) {
			FinalizeDispatcher.dispatchFinalize(timeout!!)
		}
		timeout = null
	}
}
