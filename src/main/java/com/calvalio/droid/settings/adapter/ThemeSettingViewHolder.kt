/*
 * Binds a settings row with a label and a description, and turns taps on the row into emissions of
 * the row's SettingItem on a shared RxJava subject. The holder keeps one click listener for its
 * whole life, and bind points it at each new item, so bind has to run before a tap and a tap
 * always publishes the item from the latest bind.
 */
package com.calvalio.droid.settings.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.droid.shared.model.cpp.SettingItem

import io.reactivex.subjects.Subject

import app.servicealert.ActionCallback
import com.calvalio.CAL.R

class ThemeSettingViewHolder(itemView: View, themeRowSubject: Subject<SettingItem>) :
    RecyclerView.ViewHolder(itemView) {
    private val view: View
    private val clickListener: ActionCallback<SettingItem>

    init {
        view = itemView
        clickListener = ThemeClickListener(themeRowSubject)
        this.itemView.setOnClickListener(clickListener)
    }

    fun bind(item: SettingItem) {
        (view.findViewById<View?>(R.id.label) as TextView).setText(item.label)
        (view.findViewById<View?>(R.id.description) as TextView).setText(item.description)
        clickListener.item = item
    }

    class ThemeClickListener(private val subject: Subject<SettingItem>) : ActionCallback<SettingItem>() {
        override fun onClick(view: View) {
            subject.onNext(item as SettingItem)
        }
    }
}
