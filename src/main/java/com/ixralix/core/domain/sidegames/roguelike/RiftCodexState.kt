/*
 * Holds the permanent talent ranks bought with Void Embers and turns them into run bonuses. The
 * state is immutable, and upgradeTalent returns a new copy.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class RiftCodexState(
    val talentRanks: Map<RiftCodexTalentId, Int> = emptyMap(),
    val totalEmbersInvested: Int = 0
) {
    /**
     * Talents absent from the map count as rank 0.
     */
    fun rank(id: RiftCodexTalentId): Int = talentRanks[id] ?: 0

    // Derived Stats
    val startingEnergyBonus: Double get() = rank(RiftCodexTalentId.ASTRAL_RESERVOIR) * 10.0
    val startingPotionsCount: Int get() = rank(RiftCodexTalentId.POTION_BANDOLIER)
    val elevatedLuckRatio: Double get() = rank(RiftCodexTalentId.FATED_STARS) * 0.06
    val merchantDiscountPct: Double get() = rank(RiftCodexTalentId.VOID_MERCHANT_PACT) * 0.05
    val startingVoidEmbersBonus: Int get() = rank(RiftCodexTalentId.EMBER_HARVESTER) * 25
    val isDuoBoonsUnlocked: Boolean get() = rank(RiftCodexTalentId.CELESTIAL_DESTINY) >= 1

    fun upgradeTalent(talentId: RiftCodexTalentId): RiftCodexState {
        val current = rank(talentId)
        // At max rank the same instance is returned, so the ranks and the invested total stay
        // unchanged.
        if (current >= talentId.maxRank) return this

        val newRanks = talentRanks + (talentId to (current + 1))
        return copy(
            talentRanks = newRanks,
            totalEmbersInvested = totalEmbersInvested + talentId.costPerRankVoidEmbers
        )
    }
}
