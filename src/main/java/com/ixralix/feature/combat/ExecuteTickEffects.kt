/*
 * Turns one combat tick result into damage numbers and sounds, emitted through the view model in a
 * fixed order. Damage taken by the player appears at the fixed fractions (0.28, 0.35). Damage
 * dealt to the enemy appears at the tap position and carries the tick's crit flag and tier. A null
 * damage value skips both its number and its sound.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.engine.CombatTickResult
import kotlinx.coroutines.CoroutineScope

internal class ExecuteTickEffects(
    private val result: CombatTickResult,
    private val viewModel: CombatViewModel,
    private val playerDmg: Double?,
    private val enemyDmg: Double?,
    private val tapX: Float,
    private val tapY: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A dodge shows an evaded zero at the player-damage spot, whether or not playerDmg is set.
        if (result.playerDodged) {
            viewModel.emitEffect(CombatEffect.ShowDamageNumber(0.0, isCritical = false, wasEvaded = true, xFraction = 0.28f, yFraction = 0.35f))
        }
        if (playerDmg != null) {
            viewModel.emitEffect(CombatEffect.ShowDamageNumber(playerDmg, isCritical = false, wasEvaded = false, xFraction = 0.28f, yFraction = 0.35f))
            viewModel.emitEffect(CombatEffect.PlayCombatSound(CombatSound.ENEMY_HIT_PLAYER))
        }
        if (enemyDmg != null) {
            viewModel.emitEffect(CombatEffect.ShowDamageNumber(enemyDmg, isCritical = result.criticalHit, wasEvaded = false, xFraction = tapX, yFraction = tapY, critTier = result.critTier))
            viewModel.emitEffect(CombatEffect.PlayCombatSound(CombatSound.PLAYER_ATTACK))
        }
        // The defeat sound comes last, after any hit sound from the same tick.
        if (result.enemyDefeated) {
            viewModel.emitEffect(CombatEffect.PlayCombatSound(CombatSound.ENEMY_DEFEATED))
        }
    }
}
