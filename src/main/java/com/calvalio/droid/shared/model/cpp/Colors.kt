/*
 * Pairs a light and a dark color integer and picks one from the context's night mode. Equality and
 * hashing compare both values.
 */
package com.calvalio.droid.shared.model.cpp

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.ColorInt
import java.io.Serializable

class Colors : Serializable {
	val light: Int
	val dark: Int

	constructor(light: Int, dark: Int) {
		this.light = light
		this.dark = dark
	}

	/**
	 * A single color serves both modes.
	 */
	constructor(light: Int) {
		this.light = light
		this.dark = light
	}

	/**
	 * Strings are parsed as decimal integers, and a null dark reuses light. Text that is not a
	 * number throws NumberFormatException.
	 */
	constructor(light: String, dark: String?) {
		this.light = light.toInt()
		this.dark = (dark ?: light).toInt()
	}

	@ColorInt
	operator fun get(context: Context): Int {
		// Only UI_MODE_NIGHT_YES selects dark; a day or undefined mode yields light.
		return when {
			(context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES -> this.dark
			else -> this.light
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Colors

		if (light != other.light) return false
		if (dark != other.dark) return false

		return true
	}

	override fun hashCode(): Int {
		var result = light
		result = 31 * result + dark
		return result
	}
}
