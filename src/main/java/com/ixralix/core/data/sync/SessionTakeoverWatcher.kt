/*
 * Reads the session entry of each emitted document and moves the coordinator's status from Active
 * to TakenOver once another session id holds it.
 */
package com.ixralix.core.data.sync

import com.ixralix.core.data.session.DeviceSession
import com.ixralix.core.data.session.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class SessionTakeoverWatcher(
    private val coordinator: ProfileSyncCoordinator,
) : FlowCollector<Map<String, Any?>?> {
    override suspend fun emit(value: Map<String, Any?>?) {
        // A missing document or an unclaimed session is never a takeover.
        val session = DeviceSession.fromMap(value?.get("session"))
        val ours = session.isUnclaimed || session.activeSessionId == coordinator.sessionId
        // Only an Active status changes, so later emissions never overwrite an existing TakenOver.
        if (!ours && coordinator._sessionStatus.value is SessionStatus.Active) {
            // An empty device label becomes "another device".
            coordinator._sessionStatus.value = SessionStatus.TakenOver(
                session.deviceLabel.ifEmpty { "another device" },
            )
        }
    }
}
