/*
 * Wraps the model's project call as a Function3 value, so it can be passed wherever a
 * three-argument function producing a Projection is expected.
 */
package com.ixralix.feature.sidegames.expedition

import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel.ProfileSlice
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel.Projection

/**
 * Projects one `(slice, hydrated, locked)` triple through [ExpeditionViewModel.project].
 */
internal class ObserveAccountProjectLambda(
    private val model: ExpeditionViewModel,
) : Function3<ProfileSlice, Boolean, Boolean, Projection> {
    /**
     * Arguments go through to the model unchanged and in the same order.
     */
    override fun invoke(slice: ProfileSlice, hydrated: Boolean, locked: Boolean): Projection =
        model.project(slice, hydrated, locked)
}
