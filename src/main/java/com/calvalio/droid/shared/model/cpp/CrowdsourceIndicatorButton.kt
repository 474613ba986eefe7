/*
 * Holds a crowdsource indicator's count, colors, accessibility label and optional avatar;
 * isSelected is not stored. A timeout of -1 becomes null; any other value is passed to
 * FinalizeDispatcher on finalization.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.util.FinalizeDispatcher

class CrowdsourceIndicatorButton(val count: Int, isSelected: Boolean, val backgroundColor: Colors, val foregroundColor: Colors, timeout: Long, val accessibilityLabel: String, val avatar: Avatar?) {
	var timeout: Long? = if (timeout != -1L) timeout else null
		private set


	protected fun finalize() {
		if (timeout != null) {
			FinalizeDispatcher.dispatchFinalize(timeout!!)
		}
		timeout = null
	}
}
