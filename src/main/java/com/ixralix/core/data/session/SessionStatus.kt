package com.ixralix.core.data.session

/**
 * Whether this device still holds the write lock ([DeviceSession]).
 */
sealed interface SessionStatus {
    /** This device believes it still holds the lock. */
    data object Active : SessionStatus

    /** A different device took over while this one was believed active. */
    data class TakenOver(val deviceLabel: String) : SessionStatus

    /** The lock state isn't known yet. */
    data object Unknown : SessionStatus

    /**
     * Another device's session lock is alive (heartbeat fresh enough to read
     * as a real concurrent session, per
     * [DeviceSessionPolicy.HEARTBEAT_STALE_AFTER_MS]).
     */
    data class HeldByOtherDevice(val deviceLabel: String, val heartbeatAgeMs: Long) : SessionStatus
}
