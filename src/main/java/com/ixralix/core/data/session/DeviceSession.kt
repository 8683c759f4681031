package com.ixralix.core.data.session

/**
 * The "who is writing to this user" lock doc, stored under the [FIELD] key.
 */
data class DeviceSession(
    /**
     * The id currently holding this user's write lock — empty means nobody
     * has claimed it, which callers treat as "free to take."
     */
    val activeSessionId: String = "",
    /** Display-only — never used for identity. */
    val deviceLabel: String = "",
    /** Wall-clock when [activeSessionId] was first claimed. */
    val claimedAtMs: Long = 0L,
    /**
     * Wall-clock of the holder's last heartbeat. A lock is only "free to take
     * without prompting" once this is stale past
     * [DeviceSessionPolicy.HEARTBEAT_STALE_AFTER_MS].
     */
    val heartbeatAtMs: Long = 0L,
) {
    val isUnclaimed: Boolean get() = activeSessionId.isEmpty()

    companion object {
        /** Top-level field name under which the session map is stored. */
        const val FIELD = "session"

        // Keys here must match the ones fromMap reads; a rename on one side makes that field
        // silently load as its default.
        fun toMap(session: DeviceSession): Map<String, Any> =
            mapOf(
                "activeSessionId" to session.activeSessionId,
                "deviceLabel" to session.deviceLabel,
                "claimedAtMs" to session.claimedAtMs,
                "heartbeatAtMs" to session.heartbeatAtMs,
            )

        /** Missing or mistyped fields fall back to their defaults. */
        fun fromMap(data: Any?): DeviceSession {
            // Anything that isn't a map, including null, yields an all-default session, which
            // reads as unclaimed.
            val m = data as? Map<*, *> ?: return DeviceSession()
            // Going through Number accepts a stored Int, Long or Double alike; a Double is
            // truncated by toLong.
            return DeviceSession(
                activeSessionId = m["activeSessionId"] as? String ?: "",
                deviceLabel = m["deviceLabel"] as? String ?: "",
                claimedAtMs = (m["claimedAtMs"] as? Number)?.toLong() ?: 0L,
                heartbeatAtMs = (m["heartbeatAtMs"] as? Number)?.toLong() ?: 0L,
            )
        }
    }
}
