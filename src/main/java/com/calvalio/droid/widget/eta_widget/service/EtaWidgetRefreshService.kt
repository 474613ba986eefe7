/*
 * Firebase JobDispatcher job that refreshes all ETA widgets through EtaWidgetProvider.refreshAll
 * each time it runs.
 */
package com.calvalio.droid.widget.eta_widget.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import widget.eta.EtaWidgetProvider

class EtaWidgetRefreshService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        EtaWidgetProvider.refreshAll(this)
        // Returning false reports the job as finished once refreshAll returns.
        return false
    }

    override fun onStopJob(params: JobParameters?) = false
}
