package com.ixralix.feature.combat

/**
 * Everything the Combat screen's partner panel renders when a co-op session is
 * active.
 */
data class CoOpState(
    val partnerHandle: String,
    val isPartnerOnline: Boolean = false,
    val gameMode: CoOpGameMode = CoOpGameMode.NORMAL,
    val partnerStage: Int = 1,
    /** Defaults to CENTRE. */
    val formation: FormationPosition = FormationPosition.CENTRE,
)
