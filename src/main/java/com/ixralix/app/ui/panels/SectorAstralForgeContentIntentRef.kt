/*
 * A function object that forwards each ForgeIntent it receives to the held ForgeViewModel's
 * processIntent, so it can serve as a plain callback.
 */
package com.ixralix.app.ui.panels

import com.ixralix.feature.forge.ForgeIntent
import com.ixralix.feature.forge.ForgeViewModel

internal class SectorAstralForgeContentIntentRef(private val viewModel: ForgeViewModel) :
    (ForgeIntent) -> Unit {
    override fun invoke(intent: ForgeIntent) {
        viewModel.processIntent(intent)
    }
}
