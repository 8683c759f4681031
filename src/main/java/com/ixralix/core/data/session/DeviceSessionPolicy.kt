package com.ixralix.core.data.session

import kotlin.ranges.coerceAtLeast

/**
 * The pure session-claim decision logic: what "unclaimed", "our own lock", and
 * "a fresh-enough/stale holder" mean for whether this device may claim
 * silently or must prompt.
 */
object DeviceSessionPolicy {
    /**
     * How often an active device refreshes its heartbeat. Well under
     * [HEARTBEAT_STALE_AFTER_MS] so one slow/missed refresh alone never makes
     * a live session read as stale.
     */
    const val HEARTBEAT_INTERVAL_MS: Long = 30_000L

    /** Past this without a heartbeat, a second device can take over silently — it reads as abandoned, not live. */
    const val HEARTBEAT_STALE_AFTER_MS: Long = 120_000L

    enum class ClaimReason {
        /** No prior lock. */
        UNCLAIMED,

        /** The lock already belongs to this session — always silent. */
        ALREADY_OURS,

        /** A different device's lock exists but no heartbeat for at least [HEARTBEAT_STALE_AFTER_MS]. */
        PREVIOUS_HOLDER_STALE,
    }

    sealed interface Decision {
        /** Safe to claim silently. */
        data class Claim(val reason: ClaimReason) : Decision

        /**
         * A different device's lock exists and is too fresh to clobber without
         * a confirmation prompt first.
         */
        data class Conflict(val deviceLabel: String, val heartbeatAgeMs: Long) : Decision
    }

    /**
     * [existing] may be `null` or unclaimed; [ourSessionId] is this
     * session's own id.
     */
    fun evaluate(
        existing: DeviceSession?,
        ourSessionId: String,
        nowMs: Long,
    ): Decision {
        // A null doc and an empty id are treated alike, and neither timestamps nor label are
        // looked at.
        if (existing == null || existing.isUnclaimed) return Decision.Claim(ClaimReason.UNCLAIMED)
        // Checked before the age test, so our own lock never becomes a Conflict, however fresh its
        // heartbeat is.
        if (existing.activeSessionId == ourSessionId) return Decision.Claim(ClaimReason.ALREADY_OURS)
        // Clamp so clock skew between devices can't produce a negative age.
        val age = (nowMs - existing.heartbeatAtMs).coerceAtLeast(0L)
        // The boundary is inclusive: with nowMs 200_000 and heartbeatAtMs 80_000, age is exactly
        // 120_000 and the lock is taken silently.
        return if (age >= HEARTBEAT_STALE_AFTER_MS) {
            Decision.Claim(ClaimReason.PREVIOUS_HOLDER_STALE)
        } else {
            // A blank label is replaced so the prompt always has a name to show.
            Decision.Conflict(
                deviceLabel = existing.deviceLabel.ifEmpty { "another device" },
                heartbeatAgeMs = age,
            )
        }
    }
}
