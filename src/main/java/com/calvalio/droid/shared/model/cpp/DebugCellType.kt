/*
 * Debug cell kinds, each with an explicit integer type from 0 to 4.
 */
package com.calvalio.droid.shared.model.cpp

enum class DebugCellType(val type: Int) {
	LABEL(0),
	BUTTON(1),
	SWITCH(2),
	SELECTABLE(3),
	OPTIONS(4),
}
