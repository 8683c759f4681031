package com.ixralix.feature.sidegames.expedition.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel

/**
 * Side Game wrapper for the Expedition experience.
 *
 * Shows [fallback] when no factory is available; otherwise delegates to [ExpeditionScreenRoot].
 */
@Composable
fun ExpeditionSideGame(
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit,
) {
    // With no factory, only the fallback is drawn, and the early return keeps viewModel() from
    // running.
    if (viewModelFactory == null) {
        fallback()
        return
    }

    // The current ViewModelStoreOwner keeps this instance, so recompositions reuse it.
    val viewModel: ExpeditionViewModel = viewModel(factory = viewModelFactory)
    ExpeditionScreenRoot(
        viewModel = viewModel,
        onMessage = onMessage,
    )
}
