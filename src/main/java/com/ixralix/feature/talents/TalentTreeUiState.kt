/*
 * Holds the immutable state of the talent tree screen as an MviState. The default node list builds
 * one TalentNodeUi per catalog node, in catalog order, with zero, false or null arguments, except
 * the fifth, which is true when that node has a capstone.
 */
package com.ixralix.feature.talents

import com.ixralix.core.domain.engine.TalentTreeCatalog
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.mvi.MviState

/**
 * All fields are vals, so a changed state is a new instance, for example one made with the data
 * class copy.
 */
data class TalentTreeUiState(
    val nodeUis: List<TalentNodeUi> = TalentTreeCatalog.nodes.map { node ->
        TalentNodeUi(
            node,
            0,
            false,
            null,
            node.capstone != null,
            false,
            false
        )
    },
    val selectedCategory: TalentCategory = TalentCategory.ATTACKER,
    val inspectedNodeId: String? = null,
    val activeStance: ActiveStance = ActiveStance.NONE,
    val availablePoints: Int = 0,
    val earnedPoints: Int = 0,
    val spentPoints: Int = 0,
    val maxStage: Int = 1,
    val heroLevel: Int = 1,
    val universeUnlocked: Boolean = false
) : MviState
