package com.belsavik.justride.sdk.extensions

/**
 * Determine if a char sequence is not null or blank.
 */
internal fun CharSequence?.isNotNullOrBlank() = !isNullOrBlank()
