package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.model.Rarity

// ---------------------------------------------------------------------------
// Boon definitions
// ---------------------------------------------------------------------------

/**
 * Static definition of a Rift Boon: its identity, school, rarity and the
 * stat bonuses and gameplay effect values it grants.
 */
data class RiftBoonDef(
    val id: String,
    val name: String,
    val school: BoonSchool,
    val rarity: Rarity,
    val description: String,
    // Stat modifiers
    val statBonusAtkPct: Double = 0.0,
    val statBonusHpPct: Double = 0.0,
    val statBonusCritChancePct: Double = 0.0,
    val statBonusCritDmgPct: Double = 0.0,
    val statBonusAtkSpeedPct: Double = 0.0,
    val statBonusArmorPct: Double = 0.0,
    val statBonusLuckPct: Double = 0.0,
    // Gameplay effects
    val voidBleedDmgPct: Double = 0.0,
    val executeThresholdPct: Double = 0.0,
    val lifestealPct: Double = 0.0,
    val overkillExplodePct: Double = 0.0,
    val solarFlareChancePct: Double = 0.0,
    val stardustDropChancePct: Double = 0.0,
    val echoStrikeChancePct: Double = 0.0,
    val parryTimeDilationSec: Double = 0.0,
    val cheatDeathHpPct: Double = 0.0,
    val thornsReflectPct: Double = 0.0,
    val chamberStartShieldPct: Double = 0.0,
    val lowHpAtkBonusPct: Double = 0.0,
    val bonusVoidEmbersPct: Double = 0.0,
    val bonusCrystalDropsPct: Double = 0.0,
    val secondarySchool: BoonSchool? = null,        // secondary school for duo boons
    val isDuoBoon: Boolean = false
)
