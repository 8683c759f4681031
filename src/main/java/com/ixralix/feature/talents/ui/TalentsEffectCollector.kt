package com.ixralix.feature.talents.ui

import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.feature.talents.TalentsEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Plays the matching audio cue for each one-shot [TalentsEffect].
 */
internal object TalentsEffectCollector : FlowCollector<TalentsEffect> {
    override suspend fun emit(value: TalentsEffect) {
        // ShowError only plays a click here; this collector shows no error text, and each effect
        // plays exactly one sound.
        when (value) {
            is TalentsEffect.StarAcquired -> GameAudio.play(GameAudio.Sfx.CLICK_SOFT)
            is TalentsEffect.HorizonReached -> GameAudio.play(GameAudio.Sfx.LEVEL_UP)
            is TalentsEffect.ShowError -> GameAudio.play(GameAudio.Sfx.CLICK)
        }
    }
}
