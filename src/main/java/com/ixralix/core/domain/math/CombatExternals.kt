package com.ixralix.core.domain.math

import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.model.AstralBonuses
import com.ixralix.core.domain.model.EffectChannel
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarlightCoreBonuses

/**
 * Composes the combat/economy MULTIPLIERS from the collection (collectibles), Astral, relics, the talent TREE and
 * the Starlight power core. Every factor is EXPLAINED so a ledger can show which systems are active and how much.
 *
 * Neutral-default law: a missing or neutral factor is `1.0` and is left out of the lists, so with nothing active
 * every product is exactly 1.0.
 */
object CombatExternals {

    /** Which system a factor came from. */
    enum class FactorSource { COLLECTION, ASTRAL, RELIC, STARLIGHT, TALENT_TREE }

    /** One named multiplier contribution. [value] is the multiplicative factor (1.0 = neutral). */
    data class Factor(val source: FactorSource, val label: String, val value: Double)

    /** Per-channel factor lists + their products (so the ledger can both show the parts and the total). */
    data class Result(
        val expFactors: List<Factor>,
        val critDamageFactors: List<Factor>,
        val penetrationFactors: List<Factor>,
        val luckFactors: List<Factor>,
        val goldFactors: List<Factor>,
        val shardFactors: List<Factor>,
    ) {
        /**
         * Products are recomputed on every read rather than stored, so they always match the
         * lists.
         */
        val expMultiplier: Double get() = product(expFactors)
        val critDamageMultiplier: Double get() = product(critDamageFactors)
        val penetrationMultiplier: Double get() = product(penetrationFactors)
        val luckMultiplier: Double get() = product(luckFactors)
        val goldMultiplier: Double get() = product(goldFactors)
        val shardMultiplier: Double get() = product(shardFactors)
    }

    /**
     * An empty list yields 1.0, so dropping neutral factors in factorsOf never changes a product.
     */
    fun product(factors: List<Factor>): Double = factors.fold(1.0) { acc, f -> acc * f.value }

    // A relic multiplier only counts when it is a finite positive factor; a missing, non-finite or non-positive
    // value is treated as neutral 1.0.
    private fun Double?.asRelic(): Double = this?.takeIf { it.isFinite() && it > 0.0 } ?: 1.0

    /**
     * Each list keeps the order written below, and the products do not depend on that order.
     */
    fun compute(
        collection: CollectiblesEngine.CollectionBonuses,
        astral: AstralBonuses,
        relicMultipliers: Map<GameStatId, Double>,
        treeMultipliers: Map<EffectChannel, Double>,
        starlight: StarlightCoreBonuses,
    ): Result {
        // Talent-tree channel multiplier. Missing entry = neutral 1.0.
        fun tree(c: EffectChannel): Double = treeMultipliers[c] ?: 1.0
        // Only relic values pass through asRelic. Museum, Astral and tree values are kept as
        // given, so a zero or negative one still reaches the product.
        val exp = factorsOf(
            Factor(FactorSource.COLLECTION, "Museum XP", collection.xpMult),
            Factor(FactorSource.RELIC, "Relics", relicMultipliers[GameStatId.EXP_BOOST].asRelic()),
            Factor(FactorSource.TALENT_TREE, "Talent EXP channel", tree(EffectChannel.EXP_MULT)),
        )
        // A NaN or infinite factor from any source is dropped as if it were neutral. A value only
        // slightly off 1.0 is kept.
        val crit = factorsOf(
            Factor(FactorSource.COLLECTION, "Museum crit-dmg", collection.critDmgMult),
            Factor(FactorSource.ASTRAL, "Astral crit-dmg", astral.critDmgMultiplier),
            Factor(FactorSource.RELIC, "Relics", relicMultipliers[GameStatId.CRIT_DAMAGE].asRelic()),
            Factor(FactorSource.TALENT_TREE, "Talent crit-dmg channel", tree(EffectChannel.CRIT_DAMAGE_MULT)),
        )
        val pen = factorsOf(
            Factor(FactorSource.COLLECTION, "Museum armour-pen", collection.armorPenMult),
            Factor(FactorSource.RELIC, "Relics", relicMultipliers[GameStatId.PENETRATION].asRelic()),
            Factor(FactorSource.TALENT_TREE, "Talent pen channel", tree(EffectChannel.PENETRATION_MULT)),
        )
        // The Starlight luck value is a bonus added to 1.0, unlike the other sources: 0.25 becomes
        // a 1.25 factor, and 0 becomes neutral and is dropped.
        val luck = factorsOf(
            Factor(FactorSource.STARLIGHT, "Aether core", 1.0 + starlight.luckMultiplier),
            Factor(FactorSource.RELIC, "Relics", relicMultipliers[GameStatId.LUCK].asRelic()),
            Factor(FactorSource.TALENT_TREE, "Talent luck channel", tree(EffectChannel.LUCK_MULT)),
        )

        // Gold and shard lists come from the public helpers, so callers needing only those
        // channels get the same factors.
        return Result(
            expFactors = exp,
            critDamageFactors = crit,
            penetrationFactors = pen,
            luckFactors = luck,
            goldFactors = goldFactors(collection, treeMultipliers),
            shardFactors = shardFactors(collection, treeMultipliers),
        )
    }

    // Gold sources: the collection/museum and the talent TREE. Missing talent-tree entry = neutral 1.0.
    fun goldFactors(
        collection: CollectiblesEngine.CollectionBonuses,
        treeMultipliers: Map<EffectChannel, Double>,
    ): List<Factor> = factorsOf(
        Factor(FactorSource.COLLECTION, "Museum gold", collection.goldMult),
        Factor(FactorSource.TALENT_TREE, "Talent gold channel", treeMultipliers[EffectChannel.GOLD_MULT] ?: 1.0),
    )

    // Shard sources: the collection/museum and the talent TREE. Missing talent-tree entry = neutral 1.0.
    fun shardFactors(
        collection: CollectiblesEngine.CollectionBonuses,
        treeMultipliers: Map<EffectChannel, Double>,
    ): List<Factor> = factorsOf(
        Factor(FactorSource.COLLECTION, "Museum shards", collection.shardsMult),
        Factor(FactorSource.TALENT_TREE, "Talent shard channel", treeMultipliers[EffectChannel.SHARD_MULT] ?: 1.0),
    )

    // Drop neutral / non-finite factors so the ledger shows ONLY the systems that are actually contributing.
    private fun factorsOf(vararg factors: Factor): List<Factor> =
        factors.filter { it.value.isFinite() && it.value != 1.0 }
}
