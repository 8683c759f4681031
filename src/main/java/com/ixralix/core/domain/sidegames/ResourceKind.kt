package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.model.GameStatId

/**
 * The full catalogue of resource variants, each classified into a [ResourceGroup]. Order within a
 * group is the variant's authored order, which [Companion.inGroup] and [Companion.herbs] keep.
 */
enum class ResourceKind(
    val group: ResourceGroup,
        /** The per-variant suffix (e.g. "Ember" + "leaf" = "Emberleaf"). Variants without one
         * take their group's name suffix instead. */
        val kindSuffix: String = "",
    /** Present only on herbs; the stat the herb is tied to. Defaults to absent for every other group. */
    val buffedStat: GameStatId? = null,
        /** Fixed proper name for variants that do NOT have a generated name. Null = generated name. */
        val fixedName: String? = null,
) {
    // Ore & fuel.
    ORE(ResourceGroup.ORE),
    COAL(ResourceGroup.COAL),

    // Wood.
    WOOD(ResourceGroup.WOOD),

    // Bait.
    BAIT(ResourceGroup.BAIT),

    // Herbs — each tied to a distinct stat.
    HERB_LEAF(ResourceGroup.HERB, kindSuffix = "leaf", buffedStat = GameStatId.ATTACK),
    /**
     * herbFor returns the first herb with a matching stat, so a stat used twice here would leave
     * the later herb unreachable through it.
     */
    HERB_ROOT(ResourceGroup.HERB, kindSuffix = "root", buffedStat = GameStatId.DEFENCE),
    HERB_BERRY(ResourceGroup.HERB, kindSuffix = "berry", buffedStat = GameStatId.CRIT_DAMAGE),
    HERB_BLOOM(ResourceGroup.HERB, kindSuffix = "bloom", buffedStat = GameStatId.ATK_SPEED),
    HERB_THISTLE(ResourceGroup.HERB, kindSuffix = "thistle", buffedStat = GameStatId.THORNS),
    HERB_MOSS(ResourceGroup.HERB, kindSuffix = "moss", buffedStat = GameStatId.REGEN),
    HERB_FERN(ResourceGroup.HERB, kindSuffix = "fern", buffedStat = GameStatId.VITALITY),
    HERB_SAGE(ResourceGroup.HERB, kindSuffix = "sage", buffedStat = GameStatId.EXP_BOOST),
    HERB_VINE(ResourceGroup.HERB, kindSuffix = "vine", buffedStat = GameStatId.VAMP),
    HERB_PETAL(ResourceGroup.HERB, kindSuffix = "petal", buffedStat = GameStatId.CRITICAL_RATE),
    HERB_SHOOT(ResourceGroup.HERB, kindSuffix = "shoot", buffedStat = GameStatId.DODGE),
    HERB_BARK(ResourceGroup.HERB, kindSuffix = "bark", buffedStat = GameStatId.RESISTANCE),
    HERB_SEED(ResourceGroup.HERB, kindSuffix = "seed", buffedStat = GameStatId.DROP_RATE),
    HERB_SPORE(ResourceGroup.HERB, kindSuffix = "spore", buffedStat = GameStatId.PENETRATION),
    HERB_HUSK(ResourceGroup.HERB, kindSuffix = "husk", buffedStat = GameStatId.SHARD_BOOST),
    HERB_FROND(ResourceGroup.HERB, kindSuffix = "frond", buffedStat = GameStatId.IDLE_EFF),
    HERB_NETTLE(ResourceGroup.HERB, kindSuffix = "nettle", buffedStat = GameStatId.GOLD_BOOST),
    HERB_CLOVER(ResourceGroup.HERB, kindSuffix = "clover", buffedStat = GameStatId.LUCK),
    HERB_BLOSSOM(ResourceGroup.HERB, kindSuffix = "blossom", buffedStat = GameStatId.ACCURACY),
    HERB_REED(ResourceGroup.HERB, kindSuffix = "reed", buffedStat = GameStatId.CRIT_DEFENCE),

    // Produce — no stat of their own.
    PRODUCE_GOURD(ResourceGroup.PRODUCE, kindSuffix = "gourd"),
    PRODUCE_MELON(ResourceGroup.PRODUCE, kindSuffix = "melon"),
    PRODUCE_GRAIN(ResourceGroup.PRODUCE, kindSuffix = "grain"),
    PRODUCE_BEAN(ResourceGroup.PRODUCE, kindSuffix = "bean"),
    PRODUCE_TUBER(ResourceGroup.PRODUCE, kindSuffix = "tuber"),
    PRODUCE_SPROUT(ResourceGroup.PRODUCE, kindSuffix = "sprout"),

    // Crops.
    CROP_WHEAT(ResourceGroup.CROP, kindSuffix = "wheat"),
    CROP_CORN(ResourceGroup.CROP, kindSuffix = "corn"),
    CROP_RICE(ResourceGroup.CROP, kindSuffix = "rice"),
    CROP_BARLEY(ResourceGroup.CROP, kindSuffix = "barley"),
    CROP_OAT(ResourceGroup.CROP, kindSuffix = "oat"),
    CROP_RYE(ResourceGroup.CROP, kindSuffix = "rye"),

    // Fish parts (`kindSuffix` = the body part).
    FISH_FIN(ResourceGroup.FISH, kindSuffix = "fin"),
    FISH_SCALE(ResourceGroup.FISH, kindSuffix = "scale"),
    FISH_JAW(ResourceGroup.FISH, kindSuffix = "jaw"),
    FISH_TAIL(ResourceGroup.FISH, kindSuffix = "tail"),
    FISH_MAW(ResourceGroup.FISH, kindSuffix = "maw"),
    FISH_GILL(ResourceGroup.FISH, kindSuffix = "gill"),

    // Gems — fixed names, no suffix.
    GEM_RARITE(ResourceGroup.GEM, fixedName = "Rarite"),
    /**
     * No gem has a generated name, so ladderKind(ResourceGroup.GEM) finds no match and throws.
     */
    GEM_EPICITE(ResourceGroup.GEM, fixedName = "Epicite"),
    GEM_LEGONE(ResourceGroup.GEM, fixedName = "Legone"),
    GEM_PRISTONE(ResourceGroup.GEM, fixedName = "Pristone"),
    /**
     * BAR has no zone: it is not in the overrides and its group maps to none. Its name is built
     * from the ORE prefix bank.
     */
    BAR(ResourceGroup.BAR),
    /**
     * MATERIAL variants get no zone from their group. Only those listed in the zone overrides have
     * one.
     */
    ENHANCEMENT_MAT(ResourceGroup.MATERIAL, fixedName = "Enhancement Material"),

    // Fixed-named materials.
    NUTRIENTS(ResourceGroup.MATERIAL, fixedName = "Nutrients"),
    STAMINA(ResourceGroup.MATERIAL, fixedName = "Stamina"),
    PHOSPHORUS(ResourceGroup.MATERIAL, fixedName = "Phosphorus"),
    SEEDS(ResourceGroup.MATERIAL, fixedName = "Seeds"),
    MULCH(ResourceGroup.MATERIAL, fixedName = "Mulch"),
    /**
     * Heartwood sits in the WOOD group, so it counts as fuel. Because it comes after WOOD,
     * ladderKind(ResourceGroup.WOOD) still picks WOOD.
     */
    HEARTWOOD(ResourceGroup.WOOD, fixedName = "Heartwood"),
    ;

    /** Whether this variant is fuel (coal or wood). */
    val isFuel: Boolean
        get() = group == ResourceGroup.COAL || group == ResourceGroup.WOOD

    /** Whether this variant is a gem. */
    val isGem: Boolean
        get() = group == ResourceGroup.GEM

    /** Whether this variant's name is generated rather than a fixed proper name. */
    val isGenerated: Boolean
        get() = fixedName == null

    // The activity [ResourceZone] this variant is produced by: a few variant-level overrides
    // first, then the group decides; groups without a zone yield null.
    val zone: ResourceZone?
        get() = when (this) {
            // These overrides are checked before the group. PHOSPHORUS is a MATERIAL and gems have
            // no group zone, so without this line they would get null.
            ORE, COAL, GEM_RARITE, GEM_EPICITE, GEM_LEGONE, GEM_PRISTONE, PHOSPHORUS -> ResourceZone.MINING
            // MULCH is a MATERIAL, so it is listed here to put it under woodchopping.
            WOOD, HEARTWOOD, MULCH -> ResourceZone.WOODCHOPPING
            // SEEDS is a MATERIAL, and BAIT's group is not mapped below, so both depend on this
            // line for their zone.
            BAIT, SEEDS -> ResourceZone.GATHERING
            else -> when (group) {
                // Herbs and produce reach gathering only through the group, so they need no
                // per-variant entry.
                ResourceGroup.HERB, ResourceGroup.PRODUCE -> ResourceZone.GATHERING
                ResourceGroup.CROP -> ResourceZone.FARMING
                else -> null
            }
        }

    /**
     * Each lookup filters entries again on every call, so results follow declaration order and
     * reflect the current enum.
     */
    companion object {
        /** All variants of [group], in authored order. */
        fun inGroup(group: ResourceGroup): List<ResourceKind> = entries.filter { it.group == group }

        /** All variants produced by [zone], in authored order. */
        fun producedBy(zone: ResourceZone): List<ResourceKind> = entries.filter { it.zone == zone }

        /** The herb variants, in authored order. */
        val herbs: List<ResourceKind>
            get() = inGroup(ResourceGroup.HERB)

        /** The first herb whose buffed stat is [stat], or null. */
        fun herbFor(stat: GameStatId): ResourceKind? = herbs.firstOrNull { it.buffedStat == stat }

        /** The first generated variant of [group]; throws if the group has none. */
        fun ladderKind(group: ResourceGroup): ResourceKind = inGroup(group).first { it.isGenerated }
    }
}
