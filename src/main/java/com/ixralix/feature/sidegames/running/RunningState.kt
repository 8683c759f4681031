package com.ixralix.feature.sidegames.running

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.running.RunningMath

/**
 * Everything the Running tab renders, in one immutable snapshot. [run] is `null`
 * between races.
 */
data class RunningState(

    // --- Screen gates ---
    val isReady: Boolean = false,
    val isLocked: Boolean = false,

    // --- Live race ---
    val run: HurdleRun? = null,
    val runOwnerId: String = "",

    /** Activity stats resolved from the owner's [CharacterStats]. */
    val stats: SideGameStatBus.ActivityStats = DEFAULT_STATS,

    val lastEvent: HurdleRun.Event = HurdleRun.Event.NONE,
    val eventFlashRemaining: Double = 0.0,

    /** The "go fast" toggle. */
    val boostArmed: Boolean = false,

    /** What boosting holds you to right now. */
    val staminaHeld: InfinityValue = InfinityValue.ZERO,

    val canAffordBoost: Boolean = false,

    // --- Records ---
    val bestDistance: Double = 0.0,

    val bestLabel: String = "",

    val mastery: MasteryTrack = MasteryTrack(ActivityId.RUNNING),

    /** The setup's passive crystal estimate per hour. */
    val idleCrystalsPerHour: InfinityValue = InfinityValue.ZERO,

    /** Set when a race ends. */
    val summary: RunSummary? = null,
) : MviState {

    /**
     * Any non-null run counts as a race in progress, including its summary-less final frames.
     */
    val isRunning: Boolean get() = run != null

    /** Null when a race may start; otherwise the reason it can't, shown verbatim. */
    val startBlockedReason: String?
        get() = when {
            // Loading is checked before the lock, so an account that is not yet ready shows the
            // loading message even if it is also locked.
            !isReady -> "Still loading your account. Try again in a moment."
            isLocked -> "This account is being played on another device."
            else -> null
        }

    /**
     * A start needs both no live race and no blocking reason.
     */
    val canStart: Boolean get() = !isRunning && startBlockedReason == null

    /** 0..1 through the current hop, for the jump arc; null when grounded. */
    val jumpProgress: Double?
        get() = run?.takeIf { it.airborne }?.let {
            // A zero or negative total air time yields null rather than dividing by it. With 0.3 s
            // of 1.2 s left, progress is 1 − 0.3/1.2 = 0.75; values outside 0..1 are clamped.
            if (it.airTimeTotal <= 0.0) null
            else (1.0 - it.airborneRemaining / it.airTimeTotal).coerceIn(0.0, 1.0)
        }

    /** 0..1 landing-recovery bar: 1 = just landed, 0 = able to jump again. */
    val recoveryFraction: Double
        get() = run?.let {
            // The bar is measured against a fixed 0.7 s window, so 0.35 s of recovery left reads
            // as 0.5.
            val total = 0.7
            if (total <= 0.0) 0.0 else (it.landingRecoveryRemaining / total).coerceIn(0.0, 1.0)
        } ?: 0.0

    /** Derived from [stats], not stored. */
    val airTimeSeconds: Double get() = RunningMath.airTimeSeconds(stats)

    /** How many milestones [bestDistance] already covers. */
    val milestonesBanked: Int get() = RunningMath.milestonesReached(bestDistance)

    /** The next milestone distance, in metres. */
    val nextMilestoneMetres: Double
        get() = RunningMath.distanceForMilestone(
            milestonesBanked + 1
        )

    companion object {
        /** Longest simulated step per tick, in seconds. */
        const val MAX_TICK_SECONDS = 0.05

        /** How long an event stays flashed, in seconds. */
        const val EVENT_FLASH_SECONDS = 0.6

        /** Stats resolved from a blank character sheet. */
        val DEFAULT_STATS: SideGameStatBus.ActivityStats =
            SideGameStatBus.resolve(CharacterStats())
    }
}
