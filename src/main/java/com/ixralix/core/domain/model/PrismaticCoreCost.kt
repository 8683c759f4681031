/*
 * Holds amounts of four materials, each defaulting to zero when omitted.
 */
package com.ixralix.core.domain.model

data class PrismaticCoreCost(
    val rarite: Double = 0.0,
    val epicite: Double = 0.0,
    val legone: Double = 0.0,
    val pristone: Double = 0.0,
)
