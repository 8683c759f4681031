package com.ixralix.feature.talents.ui

import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.feature.talents.TalentsEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Plays the matching audio cue for each one-shot [TalentsEffect] and hands its text to [onMessage].
 */
internal class TalentsEffectCollector(
    private val onMessage: (String) -> Unit,
) : FlowCollector<TalentsEffect> {
    override suspend fun emit(value: TalentsEffect) {
        // Each effect plays exactly one sound.
        when (value) {
            is TalentsEffect.StarAcquired -> {
                GameAudio.play(GameAudio.Sfx.CLICK_SOFT)
                onMessage("Acquired: ${value.displayName}")
            }
            is TalentsEffect.HorizonReached -> {
                GameAudio.play(GameAudio.Sfx.LEVEL_UP)
                onMessage("Horizon reached.")
            }
            is TalentsEffect.ShowError -> {
                GameAudio.play(GameAudio.Sfx.CLICK)
                onMessage(value.message)
            }
        }
    }
}
