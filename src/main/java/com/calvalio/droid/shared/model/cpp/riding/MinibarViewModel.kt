/*
 * Holds the title, image, actions, timebar, notification texts, accent colour and optional
 * crowding survey for a compact bar, and decodes an integer into a reminder type.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.search.timebar.Timebar

class MinibarViewModel(
    val title: String,
    val image: ImageViewModel?,
    val subtitle: String?,
    val detail: String?,
    reminderType: Int,
    val actions: Array<ActionViewModel>,
    val timebar: Timebar?,
    val notificationSubtitle: String,
    val notificationImage: ImageViewModel?,
    val notificationTitle: String?,
    val accentColor: Colors?,
    val crowdingSurvey: CrowdingSurveyViewModel?,
) {
    enum class ReminderType {
        BeforeLeaving,
        BeforeDeparture
    }

    lateinit var reminderType: ReminderType

    /**
     * 0 gives BeforeLeaving and 1 gives BeforeDeparture; -1 or 2 and above leave reminderType
     * uninitialized, and reading it then throws UninitializedPropertyAccessException.
     */
    init {
        if (reminderType != -1 && reminderType < ReminderType.values().size) {
            this.reminderType = ReminderType.values()[reminderType]
        }
    }
}
