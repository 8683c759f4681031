package com.ixralix.core.domain.sidegames.tools

/**
 * A tool's tier — its rung on the tier ladder. Tier 1 is the starter rung; rungs below it are
 * rejected.
 */
@JvmInline
value class ToolTier(val rung: Int) : Comparable<ToolTier> {
    /**
     * Rungs below 1 throw IllegalArgumentException, so every ToolTier in existence is 1 or higher.
     */
    init {
        require(rung >= STARTER_RUNG) { "a tool tier starts at $STARTER_RUNG, got $rung" }
    }

    /**
     * Ordering uses the rung alone, so T3 sorts above T2.
     */
    override fun compareTo(other: ToolTier): Int = rung.compareTo(other.rung)

    /** True when this tier is the starter rung. */
    val isStarter: Boolean get() = rung == STARTER_RUNG

    /**
     * Rung 3 prints as "T3".
     */
    override fun toString(): String = "T$rung"

    companion object {
        /** The starter rung. */
        const val STARTER_RUNG = 1

        /** The starter tier. */
        val STARTER: ToolTier = ToolTier(STARTER_RUNG)
    }
}
