package com.ixralix.app.ui.panels

import com.ixralix.core.domain.model.GameStatId

/** Which modal is open for stat inspection. */
sealed interface StatModalType {
    data object PowerLevel : StatModalType
    data object Crystals : StatModalType
    /**
     * As data classes, equal kind or statId gives equal modal values.
     */
    data class Wallet(val kind: WalletKind) : StatModalType
    data class GameStat(val statId: GameStatId) : StatModalType
}
