/*
 * Ticks CombatEngine in game seconds with a random supplier fixed at 0.5, so every roll is the
 * same. The tests check that a kill moves on to stage 2 only with advanceOnKill, and that a fallen
 * player dies no sooner than the bleed-out window allows.
 */
package com.ixralix.core.domain

import com.ixralix.core.domain.engine.CombatEngine
import com.ixralix.core.domain.engine.CombatTickResult
import com.ixralix.core.domain.model.CharacterStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CombatEngineTest {

    @Test
    fun ticksDamageTheEnemyAndAKillAdvancesTheStageWithRewards() {
        val engine = CombatEngine(randomSupplier = { 0.5 })
        val startHp = engine.currentEnemy.currentHp

        val first = engine.tick(deltaSeconds = 2.0, advanceOnKill = true)
        // The first tick must either land damage or already kill.
        assertTrue(first.damageDealtToEnemy != null || first.enemyDefeated)
        assertTrue(engine.currentEnemy.currentHp < startHp || first.enemyDefeated)

        var kill = first
        // At most 600 ticks of 0.5 s, which is 300 s or five minutes; once the enemy is dead, kill
        // stops changing.
        repeat(600) { if (!kill.enemyDefeated) kill = engine.tick(deltaSeconds = 0.5, advanceOnKill = true) }
        assertTrue("the stage-1 enemy dies within 5 minutes", kill.enemyDefeated)
        assertTrue(kill.goldEarned.isPositive || kill.expEarned.isPositive)
        assertEquals(2, engine.activeStage)
    }

    @Test
    fun withoutAutoAdvanceAKillKeepsTheStage() {
        val engine = CombatEngine(initialPlayerStats = CharacterStats(), randomSupplier = { 0.5 })
        // Called without advanceOnKill, so a kill must leave the stage at 1.
        var result = engine.tick(deltaSeconds = 0.5)
        repeat(600) { if (!result.enemyDefeated) result = engine.tick(deltaSeconds = 0.5) }
        assertTrue(result.enemyDefeated)
        assertEquals(1, engine.activeStage)
    }

    @Test
    fun aFallenPlayerBleedsOutOnGameTimeHoweverManySwingsLandInATick() {
        // One hit point, so the first enemy swing drops the player.
        val engine = CombatEngine(initialPlayerStats = CharacterStats(currentHp = 1.0), randomSupplier = { 0.5 })
        var seconds = 0.0
        var result: CombatTickResult
        do {
            result = engine.tick(deltaSeconds = 0.5)
            seconds += 0.5
        } while (!result.playerDied && seconds < 10.0)
        assertTrue(result.playerDied)
        // The first swing of the first tick drops the player; the window then runs on the ticks' time.
        assertTrue("died after $seconds s", seconds - 0.5 >= CombatEngine.BLEEDOUT_DURATION_SECONDS)
    }
}
