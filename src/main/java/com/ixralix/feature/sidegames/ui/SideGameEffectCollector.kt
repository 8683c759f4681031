package com.ixralix.feature.sidegames.ui

import com.ixralix.feature.sidegames.SideGamesEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that handles [SideGamesEffect]s.
 *
 * @param onMessage Callback invoked with the text of a [SideGamesEffect.ShowMessage].
 */
@Suppress("FunctionName")
public fun SideGameEffectCollector(
    onMessage: (String) -> Unit
): FlowCollector<SideGamesEffect> = FlowCollector { effect ->
    when (effect) {
        is SideGamesEffect.ShowMessage -> onMessage(effect.message)
        is SideGamesEffect.EnteredPlace -> Unit
        is SideGamesEffect.LeftSideGame -> Unit
    }
}
