package com.ixralix.core.domain.math

/**
 * Parameters for an asymptotic diminishing-returns stat curve.
 *
 * @param halfSaturationK The rating value at which the bonus reaches 50% of [maxCap].
 * @param maxCap The upper bound the bonus approaches.
 * @param baseRating Initial rating added before applying the curve.
 */
data class AsymptoticStatConfig(
    val halfSaturationK: Double = 1500.0,
    val maxCap: Double = 1.0,
    val baseRating: Double = 1.0
)
