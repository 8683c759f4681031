package com.ixralix.core.domain.sidegames.tools

/**
 * The gear rack — a list of physical tool instances.
 *
 * The single-holder rule ("one physical piece of gear, one hand") holds because the rack is a list
 * of physical instances and [assign] moves one instance to one character.
 *
 * Every operation is a pure function; the fallible ones return a [Result].
 */
data class ToolRack(val tools: List<ToolInstance> = emptyList()) {

    /**
     * All instances of [kind], highest tier first.
     */
    fun owned(kind: ToolKind): List<ToolInstance> = tools.filter { it.kind == kind }
        .sortedByDescending { it.tier.rung } // highest tier first, so bestUsable picks the best one

    /**
     * The best instance of [kind] that [characterId] may legally wield: a shared starter, an
     * unclaimed instance, or one already assigned to [characterId]. An instance claimed by another
     * character is not eligible.
     */
    fun bestUsable(kind: ToolKind, characterId: String): ToolInstance? = owned(kind)
        .firstOrNull { it.isShared || it.assignedCharacterId in setOf(null, characterId) }

    /**
     * Assign an instance of [kind]/[tier] to [characterId]. If such an instance is already this
     * character's, it is a no-op. If every instance is held by someone else, [intent] decides: the
     * default refuses with [ToolRefusal.AllClaimed], while [ClaimIntent.TAKE] moves the first
     * candidate.
     */
    fun assign(
        kind: ToolKind,
        tier: ToolTier,
        characterId: String,
        intent: ClaimIntent = ClaimIntent.RESPECT_HOLDER,
    ): Result<ToolRack> {
        // Assign the first unclaimed instance in rack order.
        val candidates = tools.filter { it.kind == kind && it.tier == tier }
        if (candidates.isEmpty()) return Result.failure(ToolRefusalException(ToolRefusal.NotOwned(kind, tier)))
        // Starters are shared field gear — accepted unchanged.
        if (tier.isStarter) return Result.success(this)
        // Already holding one leaves the rack unchanged, even if other instances of this kind and
        // tier are unclaimed.
        if (candidates.any { it.assignedCharacterId == characterId }) return Result.success(this)
        val free = candidates.firstOrNull { it.assignedCharacterId == null }
            ?: if (intent == ClaimIntent.TAKE) {
                // The previous holder loses this piece and gets nothing in its place.
                candidates.first() // the explicit take: the first claimed unit moves now
            } else {
                return Result.failure(
                    ToolRefusalException(
                        ToolRefusal.AllClaimed(
                            kind,
                            tier,
                            candidates.mapNotNull { it.assignedCharacterId }
                        )
                    )
                )
            }
        val updated = tools.map { t ->
            when {
                // Identity, not equality: unclaimed pieces of the same kind and tier compare
                // equal, so == would assign every one of them.
                t === free -> t.copy(assignedCharacterId = characterId)
                // This character's previous non-starter piece of the same kind is released — they hold one.
                t.kind == kind && !t.tier.isStarter && t.assignedCharacterId == characterId ->
                    t.copy(assignedCharacterId = null)
                else -> t
            }
        }
        return Result.success(copy(tools = updated))
    }

    /**
     * Remove one physical piece of gear. Granted items refuse.
     */
    fun remove(tool: ToolInstance): Result<ToolRack> {
        // Checked before the lookup, so a granted tool that is not in the rack still refuses as
        // Indestructible.
        if (tool.isIndestructible) return Result.failure(ToolRefusalException(ToolRefusal.Indestructible(tool)))
        // Equality lookup: of several equal pieces, the first in rack order is the one removed.
        val idx = tools.indexOf(tool)
        if (idx < 0) return Result.failure(ToolRefusalException(ToolRefusal.NotOwned(tool.kind, tool.tier)))
        // Drops only that index; filtering out every equal element would remove all the
        // duplicates.
        return Result.success(copy(tools = tools.filterIndexed { i, _ -> i != idx }))
    }

    /** Add a granted item. Idempotent per (kind, tier): granting again does not duplicate it. */
    fun grant(kind: ToolKind, tier: ToolTier): ToolRack {
        // Only granted pieces count, so a crafted piece of the same kind and tier does not block
        // the grant.
        val already = tools.any { it.kind == kind && it.tier == tier && it.origin == ToolOrigin.GRANTED }
        if (already) return this
        return copy(tools = tools + ToolInstance(kind, tier, ToolOrigin.GRANTED))
    }

    companion object {
        /** The starting state: one starter of each kind, unassigned, granted. */
        val STARTING = ToolRack(
            ToolKind.entries.map { ToolInstance(it, ToolTier.STARTER, ToolOrigin.GRANTED) }
        )
    }
}
