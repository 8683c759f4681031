package com.ixralix.feature.sidegames.cooking.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.feature.sidegames.cooking.CookingViewModel

/**
 * Hosts the cooking screen with a ViewModel built by [viewModelFactory],
 * or shows [fallback] when no factory is available.
 */
@Composable
fun CookingSideGame(
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit,
) {
    // With no factory, no ViewModel is ever created.
    if (viewModelFactory == null) {
        fallback()
    } else {
        // The factory is used only when the current owner has no instance yet, so recomposition
        // keeps the same ViewModel.
        val viewModel: CookingViewModel = viewModel(factory = viewModelFactory)
        CookingScreenRoot(
            viewModel = viewModel,
            onMessage = onMessage,
        )
    }
}
