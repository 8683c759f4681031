/*
 * Turns a list of pet combat events into UI effects on the view model, one event at a time in list
 * order. An attack shows a floater in the pet's element colour with the event's crit flag. A skill
 * cast or a support trigger shows a fixed-colour upper-case label and also plays the player-attack
 * sound.
 */
package com.ixralix.feature.combat

import com.ixralix.core.domain.pets.ActivePetCombatState
import com.ixralix.core.domain.pets.PetCombatEvent
import kotlinx.coroutines.CoroutineScope

internal class ExecutePetEffects(
    private val petEvents: List<PetCombatEvent>,
    private val viewModel: CombatViewModel,
    private val petState: ActivePetCombatState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        petEvents.forEach { petEvent ->
            when (petEvent) {
                is PetCombatEvent.PetAttack -> {
                    // Damage is cut to a whole number by toInt, so 42.9 shows as -42.
                    val label = "${petEvent.petName}: -${petEvent.damage.toInt()}"
                    viewModel.emitEffect(CombatEffect.ShowPetFloater(label, petState.pet.element.colorHex, petEvent.isCrit))
                }
                is PetCombatEvent.PetSkillCast -> {
                    val label = "${petEvent.skillName.uppercase()}! -${petEvent.damage.toInt()}"
                    // Passes true as the crit flag, so every skill cast is shown like a crit.
                    viewModel.emitEffect(CombatEffect.ShowPetFloater(label, 0xFFFFD700L, true))
                    viewModel.emitEffect(CombatEffect.PlayCombatSound(CombatSound.PLAYER_ATTACK))
                }
                is PetCombatEvent.PetSupportTriggered -> {
                    val label = "${petEvent.moveName.uppercase()}! +BUFF"
                    viewModel.emitEffect(CombatEffect.ShowPetFloater(label, 0xFF06B6D4L))
                    viewModel.emitEffect(CombatEffect.PlayCombatSound(CombatSound.PLAYER_ATTACK))
                }
            }
        }
    }
}
