package com.ixralix.core.data.sync

import kotlinx.coroutines.flow.FlowCollector

/**
 * Records a session-watch failure as the coordinator's last error.
 */
internal class SessionWatchErrorHandler(private val coordinator: ProfileSyncCoordinator) {
    /**
     * The failure is stored, not rethrown, and nothing is emitted to collector.
     */
    suspend operator fun invoke(collector: FlowCollector<Map<String, Any?>?>, e: Throwable) {
        coordinator._lastError.value = e
    }
}
