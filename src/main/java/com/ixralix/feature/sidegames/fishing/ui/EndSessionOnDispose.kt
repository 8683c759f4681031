/*
 * Sends the end-session intent to the fishing view model when the Compose effect that returned
 * this result leaves the composition.
 */
package com.ixralix.feature.sidegames.fishing.ui

import androidx.compose.runtime.DisposableEffectResult
import com.ixralix.feature.sidegames.fishing.FishingIntent
import com.ixralix.feature.sidegames.fishing.FishingViewModel

internal class EndSessionOnDispose(
    private val viewModel: FishingViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.processIntent(FishingIntent.EndSession)
    }
}
