package com.ixralix.core.domain.sidegames.roguelike

/** Cosmic anomaly event with its lore text and the choices offered to the player */
data class CosmicAnomalyEvent(
    val id: String,
    val title: String,
    val description: String,
    val choices: List<AnomalyChoice>
)
