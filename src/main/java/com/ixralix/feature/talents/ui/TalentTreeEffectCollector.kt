/*
 * Turns each talent tree effect into feedback for the user: a toast effect plays a soft click and
 * then shows its message briefly, using the context given to the collector.
 */
package com.ixralix.feature.talents.ui

import android.content.Context
import android.widget.Toast
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.feature.talents.TalentTreeEffect
import kotlinx.coroutines.flow.FlowCollector

internal class TalentTreeEffectCollector(private val context: Context) : FlowCollector<TalentTreeEffect> {
    override suspend fun emit(value: TalentTreeEffect) {
        when (value) {
            is TalentTreeEffect.ShowToast -> {
                GameAudio.play(GameAudio.Sfx.CLICK_SOFT)
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
