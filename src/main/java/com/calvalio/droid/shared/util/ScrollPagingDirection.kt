/*
 * Three paging directions; NONE stands for neither NEXT nor PREVIOUS.
 */
package com.calvalio.droid.shared.util

enum class ScrollPagingDirection {
    NEXT,
    PREVIOUS,
    NONE
}
