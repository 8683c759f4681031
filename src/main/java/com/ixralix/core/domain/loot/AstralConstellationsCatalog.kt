/*
 * Defines three fixed constellations and an index of all their nodes by id. Each constellation has
 * two nodes, and the second names the first as its prerequisite. ALL lists the constellations in a
 * fixed order. NODES_BY_ID is built from ALL, so a constellation left out of ALL gets no entries
 * there.
 */
package com.ixralix.core.domain.loot

import com.ixralix.core.domain.model.AstralEffectType
import com.ixralix.core.domain.model.AstralNode
import com.ixralix.core.domain.model.Constellation

object AstralConstellationsCatalog {

    /**
     * valuePerRank is a fraction, so 10 ranks of 0.025 give +25%. Each node's constellationId
     * must equal this id, and prerequisiteNodeId names another node in this list.
     */
    val ORION = Constellation(
        id = "orion",
        name = "Orion",
        title = "the Hunter",
        colorHex = "#ef4444",
        nodes = listOf(
            AstralNode(
                id = "orion_star_1", constellationId = "orion",
                name = "Betelgeuse Spark", description = "+2.5% Critical Damage per rank.",
                icon = "zap", stardustCost = 50.0, maxRank = 10,
                effectType = AstralEffectType.CRIT_DMG_MULTIPLIER, valuePerRank = 0.025,
            ),
            AstralNode(
                id = "orion_star_2", constellationId = "orion",
                name = "Rigel Precision", description = "+1.5% Starlight socket potency per rank.",
                icon = "gem", stardustCost = 120.0, maxRank = 10,
                effectType = AstralEffectType.STARLIGHT_SOCKET_BONUS, valuePerRank = 0.015,
                prerequisiteNodeId = "orion_star_1",
            ),
        ),
    )

    /**
     * The regen node's valuePerRank is a flat amount, not a fraction: 10 ranks × 10.0 give +100
     * HP per second.
     */
    val DRACO = Constellation(
        id = "draco",
        name = "Draco",
        title = "the Wyrm",
        colorHex = "#10b981",
        nodes = listOf(
            AstralNode(
                id = "draco_star_1", constellationId = "draco",
                name = "Thuban Fortress", description = "+5% Overshield capacity per rank.",
                icon = "shield", stardustCost = 75.0, maxRank = 10,
                effectType = AstralEffectType.OVERSHIELD_CAP_BONUS, valuePerRank = 0.05,
            ),
            AstralNode(
                id = "draco_star_2", constellationId = "draco",
                name = "Eltanin Vitality", description = "+10 HP regen per second per rank.",
                icon = "heart", stardustCost = 150.0, maxRank = 10,
                effectType = AstralEffectType.FLAT_REGEN_BONUS, valuePerRank = 10.0,
                prerequisiteNodeId = "draco_star_1",
            ),
        ),
    )

    /**
     * Both nodes here use fractions: 10 ranks × 0.035 give +35% Luck, and 10 ranks × 0.05 give
     * +50% idle efficiency.
     */
    val PHOENIX = Constellation(
        id = "phoenix",
        name = "Phoenix",
        title = "of Rebirth",
        colorHex = "#f59e0b",
        nodes = listOf(
            AstralNode(
                id = "phoenix_star_1", constellationId = "phoenix",
                name = "Ankaa Blessing", description = "+3.5% Luck per rank.",
                icon = "sparkles", stardustCost = 100.0, maxRank = 10,
                effectType = AstralEffectType.LUCK_MULTIPLIER, valuePerRank = 0.035,
            ),
            AstralNode(
                id = "phoenix_star_2", constellationId = "phoenix",
                name = "Sol Astral Spark", description = "+5% idle efficiency per rank.",
                icon = "moon", stardustCost = 200.0, maxRank = 10,
                effectType = AstralEffectType.IDLE_EFFICIENCY_BONUS, valuePerRank = 0.05,
                prerequisiteNodeId = "phoenix_star_1",
            ),
        ),
    )

    /**
     * Object properties initialize from top to bottom, so this line must stay below ORION, DRACO
     * and PHOENIX. Moved above them, it would capture null entries.
     */
    val ALL: List<Constellation> = listOf(ORION, DRACO, PHOENIX)

    /**
     * associateBy keeps the last node for a repeated id, so ids must be unique across all
     * constellations. The current six nodes give six keys, and each prerequisiteNodeId can be
     * looked up here.
     */
    val NODES_BY_ID: Map<String, com.ixralix.core.domain.model.AstralNode> =
        ALL.flatMap { it.nodes }.associateBy { it.id }
}
