package com.ixralix.core.domain.model

/** Forge level of every Core, and which Core is socketed into each [EquipmentSlot]. */
data class StarlightForgeState(
    val coreLevels: Map<StarlightCoreType, Int> = emptyMap(),
    val socketedBySlot: Map<EquipmentSlot, StarlightCoreType> = emptyMap(),
) {
    /**
     * Empty maps: no Core levels recorded and nothing socketed.
     */
    companion object { val EMPTY = StarlightForgeState() }
}
