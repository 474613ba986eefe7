/*
 * Shows a page title inside a selectable layout, where the title is fully opaque when selected and
 * half transparent when not, and setTitle supplies its text and color.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors

class PageTitleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SelectableLinearLayout(context, attrs, defStyleAttr) {
    init {
        val inflater = LayoutInflater.from(getContext())

        inflater.inflate(R.layout.page_title_indicator, this)

        // Every new indicator starts in the unselected, half-transparent state until the parent
        // layout reports a selection.
        this.onSelectionChanged(false)
    }

    public override fun onSelectionChanged(selected: Boolean) {
        val alpha: Float
        if (selected) {
            alpha = 1f
        } else {
            alpha = 0.5f
        }

        findViewById<TextView>(R.id.title).alpha = alpha
    }

    fun setTitle(text: String, colors: Colors) {
        findViewById<TextView>(R.id.title).text = text
        // The Colors value is turned into a color int using the title view's own context.
        findViewById<TextView>(R.id.title).setTextColor(colors[findViewById<TextView>(R.id.title).getContext()])
    }
}
