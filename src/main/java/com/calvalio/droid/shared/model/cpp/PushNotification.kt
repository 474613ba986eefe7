/*
 * Immutable bundle of image, title, subtitle, duration and color for a push notification.
 */
package com.calvalio.droid.shared.model.cpp

class PushNotification(
    val imageName: ImageViewModel,
    val title: String,
    val subtitle: String,
    val duration: Long,
    val color: Colors
)
