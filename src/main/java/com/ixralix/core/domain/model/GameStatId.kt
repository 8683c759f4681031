/*
 * Defines every game stat with its display name, category, default cap, icon name and hex card
 * colour. The entry order sets the key order of the zero-filled default maps built from entries in
 * EquippedPowerPoints and EquippedStatsAggregate, so a new entry also adds a zero slot to each.
 */
package com.ixralix.core.domain.model

enum class GameStatId(
    val displayName: String,
    val category: StatCategory,
    val defaultCap: Double,
    val iconName: String,
    val cardColorHex: String
) {
    // Combat Stats
    ATTACK("Attack", StatCategory.OFFENSIVE, 10_000.0, "ic_sword", "#E91E63"),
    /**
     * ATK_SPEED, VAMP, DODGE and RESISTANCE all cap at 100.0, far below most other combat caps.
     */
    ATK_SPEED("Atk Speed", StatCategory.OFFENSIVE, 100.0, "ic_lightning", "#E91E63"),
    /**
     * Icon names are not unique: CRITICAL_RATE and ACCURACY share ic_target, and DEFENCE and
     * CRIT_DEFENCE share ic_shield.
     */
    CRITICAL_RATE("Critical Rate", StatCategory.OFFENSIVE, 10_000.0, "ic_target", "#FFC107"),
    CRIT_DAMAGE("Crit Damage", StatCategory.OFFENSIVE, 10_000.0, "ic_daggers", "#FFC107"),
    PENETRATION("Penetration", StatCategory.OFFENSIVE, 10_000.0, "ic_arrow_pierce", "#9C27B0"),
    ACCURACY("Accuracy", StatCategory.OFFENSIVE, 10_000.0, "ic_target", "#FF9800"),
    VAMP("Vamp", StatCategory.OFFENSIVE, 100.0, "ic_blood_drop", "#E91E63"),
    
    /**
     * The combat group has seven offensive and seven defensive stats.
     */
    DEFENCE("Defence", StatCategory.DEFENSIVE, 10_000.0, "ic_shield", "#4CAF50"),
    /**
     * VITALITY has the largest cap of any stat, 50,000.0.
     */
    VITALITY("Vitality", StatCategory.DEFENSIVE, 50_000.0, "ic_heart", "#4CAF50"),
    DODGE("Dodge", StatCategory.DEFENSIVE, 100.0, "ic_dash", "#2196F3"),
    REGEN("Regen", StatCategory.DEFENSIVE, 1_000.0, "ic_diamond_spark", "#4CAF50"),
    RESISTANCE("Resistance", StatCategory.DEFENSIVE, 100.0, "ic_shield_warning", "#E91E63"),
    CRIT_DEFENCE("Crit Defence", StatCategory.DEFENSIVE, 10_000.0, "ic_shield", "#2196F3"),
    THORNS("Thorns", StatCategory.DEFENSIVE, 10_000.0, "ic_spiked_shield", "#9C27B0"),
    
    // Utility Stats
    GOLD_BOOST("Gold Boost", StatCategory.UTILITY, 500.0, "ic_coin", "#FFC107"),
    /**
     * Utility caps run from 200.0 for IDLE_EFF up to 3,000.0 for LUCK.
     */
    EXP_BOOST("EXP Boost", StatCategory.UTILITY, 500.0, "ic_chart", "#00BCD4"),
    SHARD_BOOST("Shard Boost", StatCategory.UTILITY, 500.0, "ic_crystal", "#9C27B0"),
    DROP_RATE("Drop Rate", StatCategory.UTILITY, 300.0, "ic_loot_bag", "#E91E63"),
    LUCK("Luck", StatCategory.UTILITY, 3_000.0, "ic_star", "#E91E63"),
    IDLE_EFF("Idle Eff.", StatCategory.UTILITY, 200.0, "ic_lightning_bolts", "#9C27B0")
}
