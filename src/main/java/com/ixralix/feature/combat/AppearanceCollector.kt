/*
 * Forwards each emitted character appearance into the view model's UI state, replacing only the
 * appearance field and keeping the rest.
 */
package com.ixralix.feature.combat

import com.ixralix.core.data.model.CharacterAppearance
import kotlinx.coroutines.flow.FlowCollector

internal class AppearanceCollector(
    private val viewModel: CombatViewModel
) : FlowCollector<CharacterAppearance> {
    override suspend fun emit(appearance: CharacterAppearance) {
        viewModel.updateState { it.copy(appearance = appearance) }
    }
}
