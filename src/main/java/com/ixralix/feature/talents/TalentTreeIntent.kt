/*
 * Defines the talent tree actions sent as MVI intents: choosing a category or stance, allocating,
 * inspecting a node, and respec.
 */
package com.ixralix.feature.talents

import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.mvi.MviIntent

sealed interface TalentTreeIntent : MviIntent {
    data class SelectCategory(val category: TalentCategory) : TalentTreeIntent
    data class Allocate(val nodeId: String) : TalentTreeIntent
    /**
     * Unlike Allocate, this accepts a null nodeId.
     */
    data class InspectNode(val nodeId: String?) : TalentTreeIntent
    data class SelectStance(val stance: ActiveStance) : TalentTreeIntent
    data object Respec : TalentTreeIntent
}
