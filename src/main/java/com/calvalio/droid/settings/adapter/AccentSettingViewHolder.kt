/*
 * Binds a label-only settings row and turns taps anywhere on the row into emissions of the row's
 * SettingItem on a shared RxJava subject. One click listener is made per holder and kept across
 * recycling.
 */
package com.calvalio.droid.settings.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.droid.shared.model.cpp.SettingItem

import io.reactivex.subjects.Subject

import app.servicealert.ActionCallback
import com.calvalio.CAL.R

class AccentSettingViewHolder(itemView: View, accentRowSubject: Subject<SettingItem>) :
    RecyclerView.ViewHolder(itemView) {
    private val view: View
    private val clickListener: ActionCallback<SettingItem>

    init {
        view = itemView
        clickListener = AccentClickListener(accentRowSubject)
        itemView.setOnClickListener(clickListener)
    }

    fun bind(item: SettingItem) {
        (view.findViewById<View?>(R.id.label) as TextView).setText(item.label)
        // Swapping the item on the existing listener makes a recycled row publish its newest item,
        // not the first one bound.
        clickListener.item = item
    }

    class AccentClickListener(private val subject: Subject<SettingItem>) : ActionCallback<SettingItem>() {
        override fun onClick(view: View) {
            subject.onNext(item as SettingItem)
        }
    }
}
