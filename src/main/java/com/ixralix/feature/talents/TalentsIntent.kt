package com.ixralix.feature.talents

import com.ixralix.core.domain.mvi.MviIntent

/** Ações do jogador na tela de talentos. */
sealed interface TalentsIntent : MviIntent {
    /** Arrastar a câmera do planetário. */
    data class PanCamera(val dx: Double, val dy: Double) : TalentsIntent

    /** Centralizar a câmera. */
    data object RecenterCamera : TalentsIntent

    /** Inspecionar um nó. */
    data class InspectNode(val nodeId: String) : TalentsIntent

    /** Fecha o painel de inspeção. */
    data object DismissInspect : TalentsIntent

    /** Confirmar a seleção de um nó. */
    data class ConfirmSelect(val nodeId: String) : TalentsIntent

    /** Ativa/desativa o rastreador. */
    data object ToggleTracker : TalentsIntent

    /** Gera um novo universo (Big Bang). */
    data object GenerateBigBang : TalentsIntent
}
