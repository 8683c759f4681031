/*
 * Renders the zone side game from a ZoneViewModel fed with the given zone, or the fallback when no
 * factory is supplied.
 */
package com.ixralix.feature.sidegames.zones.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.sidegames.zones.ZoneIntent
import com.ixralix.feature.sidegames.zones.ZoneViewModel

@Composable
fun ZoneSideGame(
    zone: ResourceZone,
    viewModelFactory: ViewModelProvider.Factory?,
    onMessage: (String) -> Unit,
    fallback: @Composable () -> Unit,
) {
    // Returns early so viewModel is never called without a factory.
    if (viewModelFactory == null) {
        fallback()
        return
    }

    val zoneViewModel: ZoneViewModel = viewModel(factory = viewModelFactory)
    // Keyed on zone, so SetZone is sent again only when the zone changes, not on every
    // recomposition.
    LaunchedEffect(zone) { zoneViewModel.processIntent(ZoneIntent.SetZone(zone)) }
    ZoneScreenRoot(
        viewModel = zoneViewModel,
        onMessage = onMessage,
    )
}
