package com.ixralix.core.data.sidegames

import com.ixralix.core.domain.sidegames.ActivityId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the pending work of at most one activity, together with the warning
 * text that activity registered for it.
 */
class PendingWorkRegistry {
    data class Work(val activity: ActivityId, val warning: String)

    private val _work = MutableStateFlow<Work?>(null)
    val work: StateFlow<Work?> = _work.asStateFlow()

    /** Declare that [activity] holds pending work with [warning] text. */
    fun declare(activity: ActivityId, warning: String) {
        /**
         * Replaces any work already declared, even by another activity, so only the latest
         * declaration is held.
         */
        _work.value = Work(activity, warning)
    }

    /** Clear the work declared by [activity] (no-op if another activity owns it). */
    fun clear(activity: ActivityId) {
        // The owner check keeps a late clear from an earlier activity from wiping work a newer one
        // declared.
        if (_work.value?.activity == activity) _work.value = null
    }

    /** Warning text for [activity]'s pending work, or null if none is pending. */
    fun warningFor(activity: ActivityId): String? = _work.value?.takeIf { it.activity == activity }?.warning
}
