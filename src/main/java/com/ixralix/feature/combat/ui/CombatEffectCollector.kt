/*
 * Turns each CombatEffect into on-screen and audio feedback: sounds go to GameAudio, floating
 * texts are appended to a caller-owned snapshot list, and tap flashes bump a counter. The
 * collector never removes floaters; it only appends and increments. As a FlowCollector, an effect
 * flow can be collected directly into it.
 */
package com.ixralix.feature.combat.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.core.designsystem.theme.Arena
import com.ixralix.core.domain.math.CombatMath.formatNumber
import com.ixralix.feature.combat.CombatEffect
import com.ixralix.feature.combat.CombatSound

import kotlinx.coroutines.flow.FlowCollector

/**
 * Writes go to snapshot state, so composables reading floaters or tapFlashNonce recompose after an
 * effect arrives; each branch reads the id counter and increments it in one expression, so ids
 * stay distinct as long as only this collector advances it.
 */
internal class CombatEffectCollector(
    private val floaters: SnapshotStateList<DamageFloater>,
    private val nextFloaterId: MutableLongState,
    private val tapFlashNonce: MutableIntState,
) : FlowCollector<CombatEffect> {
    /**
     * Handles one effect per call; PlayTapFlash only increments the nonce, so an observer can
     * restart a flash even when identical taps repeat.
     */
    override suspend fun emit(effect: CombatEffect) {
        when (effect) {
            is CombatEffect.PlayCombatSound -> when (effect.sound) {
                // PLAYER_DIED reuses HURT, the same effect that ShowErrorToast plays below.
                CombatSound.PLAYER_ATTACK -> GameAudio.play(GameAudio.Sfx.SWORD)
                CombatSound.ENEMY_HIT_PLAYER -> GameAudio.play(GameAudio.Sfx.PUNCH)
                CombatSound.ENEMY_DEFEATED -> GameAudio.play(GameAudio.Sfx.MONSTER_HURT)
                CombatSound.PLAYER_DIED -> GameAudio.play(GameAudio.Sfx.HURT)
            }
            is CombatEffect.PlayLevelUpAnimation -> GameAudio.play(GameAudio.Sfx.LEVEL_UP)
            is CombatEffect.ShowLootToast -> GameAudio.play(GameAudio.Sfx.CLICK_SOFT)
            is CombatEffect.OpenSharedVaultModal -> GameAudio.playClick()
            is CombatEffect.ShowErrorToast -> GameAudio.play(GameAudio.Sfx.HURT)
            is CombatEffect.ShowDamageNumber -> {
                // Evasion outranks critical for text, color and sprite, yet isCritical alone sets
                // size: an evaded critical shows "EVADED" in cyan at 16 sp. A critical 1500 hit
                // shows "CRIT! " plus formatNumber(1500) in yellow.
                floaters.add(DamageFloater(
                    nextFloaterId.longValue.also { nextFloaterId.longValue = it + 1 },
                    text = if (effect.wasEvaded) "EVADED" else if (effect.isCritical) "CRIT! ${formatNumber(effect.amount)}" else formatNumber(effect.amount),
                    color = if (effect.wasEvaded) Arena.neonCyan else if (effect.isCritical) Arena.neonYellow else Color.White,
                    fontSize = if (effect.isCritical) 16.sp else 12.sp,
                    xFraction = effect.xFraction,
                    yFraction = effect.yFraction,
                    isCritical = effect.isCritical,
                    isEvade = effect.wasEvaded,
                    spriteRes = if (effect.wasEvaded) R.drawable.spr_stat_standalone_dodge_evasion
                        else if (effect.isCritical) R.drawable.spr_stat_standalone_crit_damage
                        else R.drawable.spr_stat_standalone_attack
                ))
            }
            is CombatEffect.ShowHealFloater -> {
                // Heal pop at a fixed position, larger than the damage numbers.
                GameAudio.play(GameAudio.Sfx.LEVEL_UP)
                // Unlike damage numbers, position is fixed at 0.3 across and 0.45 down rather than
                // taken from the effect.
                floaters.add(DamageFloater(
                    id = nextFloaterId.longValue.also { nextFloaterId.longValue = it + 1 },
                    text = "+${formatNumber(effect.amount)}",
                    color = Arena.emeraldHp,
                    fontSize = 22.sp,
                    xFraction = 0.3f,
                    yFraction = 0.45f,
                    isCritical = false,
                    isHeal = true,
                    spriteRes = R.drawable.spr_stat_standalone_health_regen,
                ))
            }
            is CombatEffect.ShowPetFloater -> {
                // colorHex goes to Color unchanged, so a zero alpha byte gives invisible text; the
                // position is fixed.
                floaters.add(DamageFloater(
                    id = nextFloaterId.longValue.also { nextFloaterId.longValue = it + 1 },
                    text = effect.text,
                    color = Color(effect.colorHex),
                    fontSize = if (effect.isCrit) 16.sp else 12.sp,
                    xFraction = 0.55f,
                    yFraction = 0.4f,
                    isCritical = effect.isCrit,
                    isHeal = false,
                    isEvade = false,
                    spriteRes = R.drawable.spr_stat_standalone_attack,
                ))
            }
            is CombatEffect.PlayTapFlash -> tapFlashNonce.intValue = tapFlashNonce.intValue + 1
        }
    }
}
