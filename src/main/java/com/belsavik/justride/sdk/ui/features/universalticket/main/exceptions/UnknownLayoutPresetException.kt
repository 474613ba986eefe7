/*
 * Plain Exception subclass that carries a message and nothing else.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.main.exceptions

internal class UnknownLayoutPresetException(message: String) : Exception(message)
