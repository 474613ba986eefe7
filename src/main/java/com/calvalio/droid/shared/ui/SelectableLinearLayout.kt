/*
 * Base LinearLayout holding a protected selected flag, exposed to Java as a plain field, with
 * onSelectionChanged left for subclasses to implement.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class SelectableLinearLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle) {
    @JvmField
    protected var selected = false

    constructor(context: Context) : this(context, null, 0)

    abstract fun onSelectionChanged(selected: Boolean)
}
