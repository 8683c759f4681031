package com.ixralix.app.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.ixralix.core.data.idle.OfflineWelcome

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that surfaces the offline-welcome modal. Only fires for emissions
 * we haven't already claimed — guards against re-showing the modal for a
 * settlement that was already claimed.
 */
internal class OfflineWelcomeCollector(
    private val claimedSettlementMs: MutableLongState,
    private val offlineWelcome: MutableState<OfflineWelcome?>,
) : FlowCollector<OfflineWelcome> {
    override suspend fun emit(value: OfflineWelcome) {
        // A matching settlement time means this one was already claimed; any other value replaces
        // a pending welcome.
        if (value.settledAtEpochMs != claimedSettlementMs.longValue) {
            offlineWelcome.value = value
        }
    }
}
