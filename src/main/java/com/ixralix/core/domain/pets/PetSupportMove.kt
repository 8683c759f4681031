package com.ixralix.core.domain.pets

/**
 * A support ability of a pet that fires periodically.
 *
 * @property displayName Display name of the move.
 * @property description Flavour text describing the move.
 * @property triggerIntervalSec Seconds between auto-fires.
 * @property healFraction Fraction healed per trigger.
 * @property barrierFraction Fraction granted as a barrier per trigger.
 * @property attackBuffPct Fractional attack buff (e.g. 0.05 = +5%).
 * @property buffDurationSec How long the [attackBuffPct] buff persists.
 */
data class PetSupportMove(
    val displayName: String,
    val description: String,
    val triggerIntervalSec: Double = 12.0,
    val healFraction: Double = 0.0,
    val barrierFraction: Double = 0.0,
    val attackBuffPct: Double = 0.0,
    val buffDurationSec: Double = 6.0,
)
