package com.ixralix.core.data.sync

import com.ixralix.core.data.model.PlayerProfileState
import kotlinx.coroutines.flow.FlowCollector

// Every emitted profile state triggers a save; the save result is ignored.
internal class ProfileAutoSaveCollector(
    private val coordinator: ProfileSyncCoordinator,
) : FlowCollector<PlayerProfileState> {
    /**
     * The emitted state is not passed on; each emission only triggers save().
     */
    override suspend fun emit(value: PlayerProfileState) {
        coordinator.save()
    }
}
