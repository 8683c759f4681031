/*
 * Checks the item generator and the talent engine against fixed numbers. A seeded random drives
 * 200 rolled items, and each one's sockets, substats, base stats and mods must fit its rarity and
 * slot. A talent tree state is passed from call to call through allocate, canAllocate,
 * availablePoints, aggregate and respec, and each call returns the state it produces.
 */
package com.ixralix.core.domain

import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.TalentTreeState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class LootAndTalentRulesTest {

    @Test
    fun rolledItemsHaveTheShapeTheirRarityGives() {
        // A fixed seed makes the 200 rolls the same on every run, so a failing roll can be
        // reproduced.
        val random = Random(7)
        repeat(200) {
            // The generator takes its draws through randomSupplier, so the seeded Random above
            // drives them.
            val item = ItemGenerationEngine.generateItem(maxStage = 40, randomSupplier = { random.nextDouble() })
            // The when has no else branch, so a new Rarity value stops this from compiling until
            // it is given a socket count.
            val sockets = when (item.rarity) {
                Rarity.COMMON, Rarity.UNCOMMON -> 0
                Rarity.RARE -> 1
                Rarity.EPIC -> 2
                Rarity.LEGENDARY, Rarity.PRISMATIC -> 3
            }
            assertEquals(sockets, item.sockets.size)
            assertEquals(item.substatSlots, item.substats.size)
            assertTrue(item.primaryBaseStat.rawRating > 0.0)
            // An item with no secondary stat gives null here, which never equals the primary stat
            // id, so such items pass.
            assertNotEquals(item.primaryBaseStat.statId, item.secondaryBaseStat?.statId)
            if (item.primarySlot == EquipmentSlot.WEAPON) assertEquals(GameStatId.ATTACK, item.primaryBaseStat.statId)
            // Mods are allowed only on PRISMATIC items, and an item with no mods passes whatever
            // its rarity.
            if (item.mods.isNotEmpty()) assertEquals(Rarity.PRISMATIC, item.rarity)
        }
        // No randomSupplier is passed here, so this call uses its default.
        val forced = ItemGenerationEngine.generateItem(maxStage = 10, forcedSlot = EquipmentSlot.WEAPON)
        assertEquals(EquipmentSlot.WEAPON, forced.primarySlot)
    }

    @Test
    fun allocatingSpendsPointsAndRaisesTheAggregatedBonuses() {
        val empty = TalentTreeState()
        // An untouched tree at maxStage 12 and level 7 has five points, and each allocation below
        // must take exactly one of them.
        assertEquals(5, TalentEngine.availablePoints(empty, maxStage = 12, level = 7))

        val one = TalentEngine.allocate(empty, "nexus_core", maxStage = 12, level = 7)
        assertEquals(1, one.nodeLevels["nexus_core"])
        assertEquals(4, TalentEngine.availablePoints(one, maxStage = 12, level = 7))
        // One level of nexus_core grants a flat 25 attack. A missing key reads as 0.0, so a node
        // that grants nothing fails the check instead of throwing.
        assertEquals(25.0, TalentEngine.aggregate(one).flatStatGrants[GameStatId.ATTACK] ?: 0.0, 1e-9)

        val two = TalentEngine.allocate(one, "nexus_core", maxStage = 12, level = 7)
        // The second level must raise attack strictly above the first level's 25.
        assertTrue((TalentEngine.aggregate(two).flatStatGrants[GameStatId.ATTACK] ?: 0.0) > 25.0)

        // No points left: the state comes back unchanged and the check says why.
        assertEquals(TalentEngine.Allocation.NotEnoughPoints, TalentEngine.canAllocate(empty, "nexus_core", 0, 0))
        // With maxStage 0 and level 0 there are no points, so allocate hands back a state equal to
        // its input instead of throwing.
        assertEquals(empty, TalentEngine.allocate(empty, "nexus_core", maxStage = 0, level = 0))
        assertEquals(TalentEngine.Allocation.UnknownNode, TalentEngine.canAllocate(empty, "no_such_node", 12, 7))
        // Respec on a tree with two levels spent gives a state equal to a fresh one.
        assertEquals(TalentTreeState(), TalentEngine.respec(two))
    }
}
