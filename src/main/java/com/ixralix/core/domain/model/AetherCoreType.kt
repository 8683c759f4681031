/*
 * Lists the Aether core kinds, each naming the stat it boosts; for example, Alpha Core boosts
 * attack.
 */
package com.ixralix.core.domain.model

enum class AetherCoreType(val displayName: String, val bonusStat: GameStatId) {
    ALPHA_CORE("Alpha Core", GameStatId.ATTACK),
    BETA_CORE("Beta Core", GameStatId.DEFENCE),
    GAMMA_CORE("Gamma Core", GameStatId.VITALITY),
    OMEGA_CORE("Omega Core", GameStatId.CRITICAL_RATE)
}
