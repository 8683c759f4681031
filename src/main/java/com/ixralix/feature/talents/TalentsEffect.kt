package com.ixralix.feature.talents

import com.ixralix.core.domain.model.StarTier
import com.ixralix.core.domain.mvi.MviEffect

/** Ações pontuais que a UI deve executar. */
sealed interface TalentsEffect : MviEffect {
    /** Mostra uma mensagem de erro. */
    data class ShowError(val message: String) : TalentsEffect

    /** Uma estrela foi adquirida. */
    data class StarAcquired(val tier: StarTier, val displayName: String) : TalentsEffect

    /** O horizonte foi alcançado. */
    data object HorizonReached : TalentsEffect
}
