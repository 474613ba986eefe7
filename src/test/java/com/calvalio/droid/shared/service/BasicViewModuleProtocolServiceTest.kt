/*
 * Checks the protocol gate in BasicViewModuleProtocolService with a subclass that counts creations
 * and returns context × 10 as the handle. Before a protocol exists, both action calls report an
 * error and skip their block. After createProtocolIfNeeded, both run their block, even with a null
 * callback. The unconfined scope runs everything on the test thread.
 */
package com.calvalio.droid.shared.service

import com.calvalio.droid.shared.core.service.ErrorCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rule every screen protocol rests on: one native protocol per screen, and no action before it exists. */
class BasicViewModuleProtocolServiceTest {
    private class Service : BasicViewModuleProtocolService(CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined) {
        var created = 0

        override fun createProtocolWithContext(context: Long): Long {
            created++
            return context * 10
        }

        override fun cleanUp(protocol: Long) {}
    }

    @Test
    fun actionsWaitForTheOneProtocol() {
        val service = Service()
        val errors = mutableListOf<Throwable>()
        var ran = 0

        service.executeActionWithValidProtocol(ErrorCallback { errors.add(it) }) { ran++ }
        service.addObserverToValidProtocol(ErrorCallback { errors.add(it) }) { ran++ }
        assertEquals(0, ran)
        assertEquals(2, errors.size)

        service.createProtocolIfNeeded(7)
        // The second call finds a protocol and does nothing, so created stays 1 and the handle
        // stays 7 × 10 = 70, not 80.
        service.createProtocolIfNeeded(8)
        assertEquals(1, service.created)
        assertEquals(70L, service.protocolHandle)

        service.executeActionWithValidProtocol(ErrorCallback { errors.add(it) }) { ran++ }
        service.addObserverToValidProtocol(null) { ran++ }
        assertEquals(2, ran)
        assertEquals(2, errors.size)
    }
}
