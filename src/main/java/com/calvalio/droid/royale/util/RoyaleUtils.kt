/*
 * Forwards royale feature calls to native code (JNI): reporting a checkpoint, reading the current
 * avatar and snoozing an interstitial.
 */
package com.calvalio.droid.royale.util

import com.calvalio.droid.shared.model.cpp.royale.Avatar

object RoyaleUtils {
    enum class Checkpoint {
        Nearby,
        RouteDetails,
        TripDetails,
        ServiceAlerts,
        FullSchedule,
        Leaderboard
    }

    private external fun getRoyaleAvatar(): Avatar

    private external fun addCheckpointEventNative(checkpointIndex: Int)

    private external fun snoozeInterstitialDisplayNative(index: Int)

    @JvmStatic
    fun reportCheckpoint(checkpoint: Checkpoint) {
        // Native code receives the enum ordinal, so reordering or inserting Checkpoint constants
        // changes the numbers it sees; Nearby is 0 and Leaderboard is 5.
        addCheckpointEventNative(checkpoint.ordinal)
    }

    @JvmStatic
    val avatar: Avatar
        get() = getRoyaleAvatar()

    @JvmStatic
    fun snoozeInterstitialDisplay(i: Int) {
        snoozeInterstitialDisplayNative(i)
    }
}
