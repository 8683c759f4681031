package com.ixralix.feature.sidegames.running.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.feature.sidegames.running.RunningViewModel

/**
 * Renders the Running side game when a ViewModel factory is supplied, otherwise the fallback.
 */
@Composable
fun RunningSideGame(
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit
) {
    // Without a factory the ViewModel cannot be built, so the fallback renders.
    if (viewModelFactory == null) {
        fallback()
    } else {
        // viewModel() reuses the instance from the nearest ViewModelStoreOwner, so the factory
        // runs only on first creation.
        val vm = viewModel<RunningViewModel>(factory = viewModelFactory)
        RunningScreenRoot(viewModel = vm, onMessage = onMessage)
    }
}
