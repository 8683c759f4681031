package com.ixralix.feature.combat

/**
 * Tutorial flags kept by the combat feature.
 */
interface TutorialMemory {
    /** True once the player has claimed the heal bubble. */
    var hasClaimedHealBubble: Boolean

    /** Unlock-reveal keys already shown. */
    var seenUnlocks: Set<String>

    /** Keeps the flags in memory only; nothing survives a process restart. */
    object Forgetful : TutorialMemory {
        // Both flags reset to their defaults on every process start, and this single object is
        // shared by every caller.
        override var hasClaimedHealBubble: Boolean = false
        override var seenUnlocks: Set<String> = emptySet()
    }
}
