package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.model.Rarity

/**
 * The owner's Depot spend rules.
 *
 *  - [allowedRarities] — which resource rarities may be spent. Defaults to every [Rarity].
 *  - [order] — the order in which a lowest-first candidate list is spent (see [arrange]).
 *
 * Pure and value-typed — no I/O, no clock.
 */
data class DepotSpendPolicy(
    val allowedRarities: Set<Rarity> = ALL_RARITIES,
    val order: SpendOrder = SpendOrder.LOWEST_FIRST,
) {

    /** Whether [resource] may be spent (the rarity gate). */
    fun allows(resource: Resource): Boolean = resource.rarity in allowedRarities

    /**
     * Arranges a lowest-first candidate list by [order].
     */
    fun <T> arrange(ascending: List<T>): List<T> = when (order) {
        SpendOrder.LOWEST_FIRST -> ascending
        // asReversed gives a reversed view over the input rather than a copy, so changes to a
        // mutable input show through.
        SpendOrder.HIGHEST_FIRST -> ascending.asReversed()
        SpendOrder.MID_SPLIT -> midSplit(ascending)
    }

    companion object {
        val ALL_RARITIES: Set<Rarity> = Rarity.entries.toSet()

        /** Everything allowed, lowest-first spending. */
        val DEFAULT = DepotSpendPolicy()

        /** The everything-allowed policy, same as [DEFAULT]. */
        val UNRESTRICTED = DEFAULT

        /**
         * MID-OUT emission order: the centre of the low-first list first, then outward.
         * Materially diverges at size 3 ([b, c, a]); size ≤2 falls back to low-first.
         */
        internal fun <T> midSplit(ascending: List<T>): List<T> {
            // Sizes 0–2 are returned unchanged.
            if (ascending.size <= 2) return ascending
            val out = ArrayList<T>(ascending.size)
            // Starts at the lower centre for even sizes: size 4 gives [b, c, a, d], size 5 gives
            // [c, d, b, e, a].
            var lo = (ascending.size - 1) / 2
            var hi = lo + 1
            out.add(ascending[lo])
            lo -= 1
            while (lo >= 0 || hi < ascending.size) {
                // Each step takes the upper side before the lower; once one side runs out the
                // other finishes alone.
                if (hi < ascending.size) out.add(ascending[hi++])
                if (lo >= 0) out.add(ascending[lo--])
            }
            return out
        }
    }
}
