/*
 * A job that asks TransitAppWidgetProvider to start the widget service. Returning false reports
 * the work as done, and onStopJob asks for no retry.
 */
package com.calvalio.droid.widget.nearby_widget.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider

class NearbyWidgetRefreshService : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        TransitAppWidgetProvider.startWidgetService(this)
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
