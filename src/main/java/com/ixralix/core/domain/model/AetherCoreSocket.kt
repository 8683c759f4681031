/*
 * Describes one equipment socket that can hold an Aether core, a mod core or a starlight core.
 */
package com.ixralix.core.domain.model

data class AetherCoreSocket(
    val socketIndex: Int,
    val isUnlocked: Boolean = true,
    val coreType: AetherCoreType? = null, // Equipped Core
    val coreTier: Int = 1,
    val modCore: EquipmentModId? = null,
    val starCore: StarlightCoreType? = null,
) {
    /**
     * A socket counts as filled when any of its three core slots is set, whether or not it is
     * unlocked.
     */
    val isFilled: Boolean get() = coreType != null || modCore != null || starCore != null
}
