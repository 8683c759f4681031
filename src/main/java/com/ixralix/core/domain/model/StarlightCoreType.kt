/*
 * Gives each Core fixed display text, a theme colour, a numeric base value, a per-level increment,
 * a level cap, a rarity and the equipment slot it targets.
 */
package com.ixralix.core.domain.model

/** The five Starlight Cores. */
enum class StarlightCoreType(
    val coreName: String,
    val title: String,
    val description: String,
    val themeColorHex: String,
    val baseValue: Double,
    val incrementPerLevel: Double,
    val maxLevel: Int,
    val rarity: StarlightCoreRarity,
    val targetSlot: EquipmentSlot,
) {
    /**
     * Arguments follow the constructor order, and AEGIS is the only Core capped at level 10 rather
     * than 20.
     */
    AEGIS("Aegis Core", "Bastion Hardening Matrix", "Extends Damage Absorb hard cap mitigation.", "#fbbf24", 0.03, 0.01, 10, StarlightCoreRarity.RARE, EquipmentSlot.BODY_ARMOR),
    CHRONO("Chrono Core", "Temporal Flux Engine", "Accelerates combat speed & attack recovery.", "#00e5ff", 0.10, 0.03, 20, StarlightCoreRarity.EPIC, EquipmentSlot.BOOTS),
    NOVA("Nova Core", "Flame of Obliteration", "Deals bonus execute damage to low-HP foes.", "#ff4500", 0.15, 0.05, 20, StarlightCoreRarity.LEGENDARY, EquipmentSlot.WEAPON),
    /**
     * VOID and AETHER both target RING and both carry PRISMATIC rarity.
     */
    VOID("Void Core", "Singularity Overshield Siphon", "Converts excess Overshield into raw bonus strike damage.", "#a855f7", 0.05, 0.02, 20, StarlightCoreRarity.PRISMATIC, EquipmentSlot.RING),
    AETHER("Aether Core", "Cosmic Fortune Weaver", "Multiplies item drop Luck roll coefficients.", "#10b981", 0.12, 0.04, 20, StarlightCoreRarity.PRISMATIC, EquipmentSlot.RING),
}
