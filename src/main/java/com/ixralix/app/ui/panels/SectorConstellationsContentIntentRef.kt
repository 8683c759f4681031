/*
 * Passes every ForgeIntent to the wrapped ForgeViewModel through processIntent, letting the view
 * model be handed around as a (ForgeIntent) -> Unit.
 */
package com.ixralix.app.ui.panels

import com.ixralix.feature.forge.ForgeIntent
import com.ixralix.feature.forge.ForgeViewModel

internal class SectorConstellationsContentIntentRef(private val viewModel: ForgeViewModel) :
    (ForgeIntent) -> Unit {
    override fun invoke(intent: ForgeIntent) {
        viewModel.processIntent(intent)
    }
}
