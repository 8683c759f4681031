package com.ixralix.feature.sidegames.fishing.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.feature.sidegames.fishing.FishingViewModel

/**
 * Shows the fishing side game using a [FishingViewModel] created from [viewModelFactory],
 * or [fallback] when no factory is available.
 */
@Composable
fun FishingSideGame(
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit,
) {
    // Return early: without a factory no FishingViewModel is built.
    if (viewModelFactory == null) {
        fallback()
        return
    }
    // The factory is used only on first creation; later recompositions reuse the stored instance.
    val viewModel: FishingViewModel = viewModel(factory = viewModelFactory)
    FishingScreenRoot(viewModel = viewModel, onMessage = onMessage)
}
