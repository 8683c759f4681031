/*
 * Groups level, stage, gear, collectible counts, astral ranks, relics, talent state, crystals,
 * forge state, perk multipliers and buff ratings into one immutable value.
 */
package com.ixralix.core.domain.model

data class PlayerBreakdownInputs(
    val level: Int,
    val playerMaxStage: Int,
    val equippedItems: List<EquipmentItem>,
    val collectibles: Map<String, Long>,
    val shinyCollectibles: Map<String, Long>,
    val astralUnlockedRanks: Map<String, Int>,
    val equippedRelics: List<String>,
    val talentField: TalentField,
    val talentState: TalentState,
    val talentTreeState: TalentTreeState,
    val totalCrystalsEarned: Double,
    val starlightForge: StarlightForgeState = StarlightForgeState(),
    val equippedSlots: Map<EquipmentSlot, EquipmentItem> = emptyMap(),
    val perkStatMultipliers: Map<GameStatId, Double> = emptyMap(),
    val buffRatings: Map<GameStatId, Double>,
)
