/*
 * Draws the smithing screen from a view model built by the given factory, passing the message
 * callback on, or draws the fallback instead when no factory is given.
 */
package com.ixralix.feature.sidegames.smithing.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.feature.sidegames.smithing.SmithingViewModel

/** Shows the smithing screen, or [fallback] when there is no viewModelFactory. */
@Composable
fun SmithingSideGame(
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit,
) {
    // Returning right after fallback means no view model is requested when the factory is null.
    val vmFactory = viewModelFactory ?: run { fallback(); return }
    val vm: SmithingViewModel = viewModel(factory = vmFactory)
    SmithingScreenRoot(vm, onMessage = onMessage)
}
