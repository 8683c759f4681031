package com.ixralix.feature.talents

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.Vec2
import com.ixralix.core.domain.mvi.MviState

/**
 * Screen state for talents. The defaults describe the screen before a field is generated: no
 * field, no reachable ids, the camera at the origin, one universe and no grants. As a data class,
 * it compares by the value of every field.
 */
data class TalentsState(
    /** Campo de talentos atual, se já gerado. */
    val field: TalentField? = null,
    /** O estado de talentos do jogador. */
    val talentState: TalentState = TalentState(),
    /** Ids dos nós alcançáveis. */
    val reachableIds: Set<String> = emptySet(),
    /** Offset da câmera do planetário. */
    val cameraOffset: Vec2 = Vec2.ORIGIN,
    /** Nó sob inspeção, se houver. */
    val inspectedNodeId: String? = null,
    /** Se o horizonte foi alcançado. */
    val atHorizon: Boolean = false,
    /** Se o Big Bang já é possível. */
    val canBigBang: Boolean = false,
    /** Quantos universos existem. */
    val universeCount: Int = 1,
    /** Bônus de estatísticas concedidos pelos universos. */
    val universeGrants: Map<GameStatId, Double> = emptyMap(),
    /** Se o rastreador está visível. */
    val showTracker: Boolean = false,
) : MviState
