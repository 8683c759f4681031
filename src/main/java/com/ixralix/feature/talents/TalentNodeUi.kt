/*
 * Pairs a talent tree node with its level, optional lock reason, and allocation, capstone and
 * stance flags.
 */
package com.ixralix.feature.talents

import com.ixralix.core.domain.model.TalentTreeNode

data class TalentNodeUi(
    val node: TalentTreeNode,
    val level: Int,
    val allocatable: Boolean,
    val lockReason: String?,
    val isCapstone: Boolean,
    val stanceSelectable: Boolean,
    val isActiveStance: Boolean,
)
